package com.ralmedex.encuentradiferencias.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralmedex.encuentradiferencias.R;

import java.util.ArrayList;

/**
 * Saved game state: the single-player level in progress, the multiplayer run, and the hints,
 * sound and launch counter that both share. Writes are committed at once, since callers often end
 * the process right after.
 */
public class Prefs {

	private static final String STAGE = "stage", RESUME = "resume", POINTS = "points", ERRORS = "errors",
			SCALE_H = "scaleH", SCALE_W = "scaleW", STAGE_MULTI = "stageMulti", RESUME_MULTI = "resumeMulti",
			POINTS_MULTI = "pointsMulti", ERRORS_MULTI = "errorsMulti", TOTALS_PLAYER1 = "totalsPlayer1",
			HINTS = "hints", SOUND = "sound", VALORAR = "valorar";

	private static SharedPreferences prefs(Context context) {
		// One private file holds every key; the clear methods remove keys, never the file.
		return context.getSharedPreferences("encuentradiferencias", Context.MODE_PRIVATE);
	}

	private static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	private static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** A fresh level resumes at its full duration, in milliseconds. */
	private static int fullDuration(Context context) {
		return context.getResources().getInteger(R.integer.levelDuration) * 1000;
	}

	private static int errorsAllowed(Context context) {
		return context.getResources().getInteger(R.integer.errorsAllowed);
	}

	/** Found difference ids are kept as one comma-separated string. */
	private static ArrayList<Integer> getPoints(Context context, String key) {
		ArrayList<Integer> points = new ArrayList<Integer>();
		// An unset key reads as no ids; "2,5" gives [2, 5].
		for (String id : prefs(context).getString(key, "").split(",")) {
			if (!id.isEmpty())
				points.add(Integer.valueOf(id));
		}
		return points;
	}

	private static void setPoints(Context context, String key, ArrayList<Integer> points) {
		// The list [2, 5] is written as "2,5", the form getPoints reads back; an empty list writes
		// an empty string.
		prefs(context).edit().putString(key, TextUtils.join(",", points)).commit();
	}

	private static void remove(Context context, String... keys) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : keys)
			editor.remove(key);
		// One commit, so all keys of a clear are written together.
		editor.commit();
	}

	public static int getStagePref(Context context) {
		// Stages count from 1, the first level, while score rows use stage minus 1.
		return getInt(context, STAGE, 1);
	}

	public static void setStagePref(Context context, int stage) {
		setInt(context, STAGE, stage);
	}

	public static int getResumePref(Context context) {
		// With no saved time a level starts with its full duration.
		return getInt(context, RESUME, fullDuration(context));
	}

	public static void setResumePref(Context context, int resumeAt) {
		setInt(context, RESUME, resumeAt);
	}

	public static ArrayList<Integer> getPointsPref(Context context) {
		return getPoints(context, POINTS);
	}

	public static void setPointsPref(Context context, ArrayList<Integer> points) {
		setPoints(context, POINTS, points);
	}

	public static int getErrorsPref(Context context) {
		// Counts errors left, so an unset value means all allowed errors remain.
		return getInt(context, ERRORS, errorsAllowed(context));
	}

	public static void setErrorsPref(Context context, int errors) {
		setInt(context, ERRORS, errors);
	}

	public static int getScaleHPref(Context context) {
		// 0 means not yet measured; PlayActivity then takes the size at the first pre-draw.
		return getInt(context, SCALE_H, 0);
	}

	public static void setScaleHPref(Context context, int scaledHeight) {
		setInt(context, SCALE_H, scaledHeight);
	}

	public static int getScaleWPref(Context context) {
		return getInt(context, SCALE_W, 0);
	}

	public static void setScaleWPref(Context context, int scaledWidth) {
		setInt(context, SCALE_W, scaledWidth);
	}

	public static int getStageMultiPref(Context context) {
		return getInt(context, STAGE_MULTI, 1);
	}

	public static void setStageMultiPref(Context context, int stage) {
		setInt(context, STAGE_MULTI, stage);
	}

	public static int getResumeMultiPref(Context context) {
		return getInt(context, RESUME_MULTI, fullDuration(context));
	}

	public static void setMultiResumePref(Context context, int resumeAt) {
		setInt(context, RESUME_MULTI, resumeAt);
	}

	public static ArrayList<Integer> getPointsMultiPref(Context context) {
		return getPoints(context, POINTS_MULTI);
	}

	public static void setPointsMultiPref(Context context, ArrayList<Integer> points) {
		setPoints(context, POINTS_MULTI, points);
	}

	public static int getErrorsMultiPref(Context context) {
		return getInt(context, ERRORS_MULTI, errorsAllowed(context));
	}

	public static void setErrorsMultiPref(Context context, int errors) {
		setInt(context, ERRORS_MULTI, errors);
	}

	public static int getTotalsPlayer1Pref(Context context) {
		// Starts at 0 for a new run and after clearMultiPref.
		return getInt(context, TOTALS_PLAYER1, 0);
	}

	public static void setTotalsPlayer1Pref(Context context, int total) {
		setInt(context, TOTALS_PLAYER1, total);
	}

	public static int getHintsPref(Context context) {
		// No clear method removes hints, so they carry over across levels and both modes.
		return getInt(context, HINTS, 0);
	}

	public static void setHintsPref(Context context, int hints) {
		setInt(context, HINTS, hints);
	}

	public static boolean getSoundPref(Context context) {
		// Sound is on until turned off.
		return prefs(context).getBoolean(SOUND, true);
	}

	public static void setSoundPref(Context context, boolean sound) {
		prefs(context).edit().putBoolean(SOUND, sound).commit();
	}

	public static int getValorarPref(Context context) {
		// Defaults to 1 when never set.
		return getInt(context, VALORAR, 1);
	}

	public static void setValorarPref(Context context, int valorar) {
		setInt(context, VALORAR, valorar);
	}

	/** Clears all single-player state: the stage and the level in progress. */
	public static void clearPref(Context context) {
		// Removing the stage sends the next game back to level 1; hints, sound and multiplayer
		// keys stay.
		remove(context, STAGE, RESUME, POINTS, ERRORS, SCALE_H, SCALE_W);
	}

	/** Clears the progress of the current single-player level only. */
	public static void clearPref2(Context context) {
		// Keeps the stage and the shown size, so the same level comes next.
		remove(context, RESUME, POINTS, ERRORS);
	}

	/** Clears the multiplayer run; hints and sound stay. */
	public static void clearMultiPref(Context context) {
		remove(context, STAGE_MULTI, RESUME_MULTI, POINTS_MULTI, ERRORS_MULTI, TOTALS_PLAYER1);
	}
}
