/*
 * Plays single-player levels of PlayActivity under Robolectric: hits and misses on both pictures,
 * markers, score text, the error budget, the countdown, clearing a level, leaving and resuming,
 * and hints. A level is picked by storing it as the stage before the activity starts. The show,
 * tap and score helpers are static so that MultiplayerTest can use them too. tap turns picture
 * pixels into view touches and then advances the main looper, so every tap also spends 1.2 s of
 * game time.
 */
package com.ralmedex.encuentradiferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.db.StatusInfoDB;
import com.ralmedex.encuentradiferencias.utility.DifferencesInfo;
import com.ralmedex.encuentradiferencias.utility.Prefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostPlaysSounds() {
        // Every media source is given a 100 ms length, so the sounds the screen loads can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        T activity = controller.setup().get();
        // Idling after setup lets the work the screen posts while starting run before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the picture at a point given in picture pixels, as the finger would on the screen. */
    static void tap(Activity play, int pictureId, int x, int y) {
        ImageView picture = play.findViewById(pictureId);
        // The drawable's bounds give the size the picture is drawn at in the view, which can
        // differ from the bitmap's own size.
        Rect shown = picture.getDrawable().getBounds();
        int width = ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
        int height = ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight();
        long now = SystemClock.uptimeMillis();
        // The touch aims at the centre of the pixel, scaled by drawn size over bitmap size. For a
        // bitmap drawn at twice its size, x = 80 lands at 80.5 × 2 = 161.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (x + 0.5f) * shown.width() / width, (y + 0.5f) * shown.height() / height, 0));
        // Advancing the clock 1200 ms lets delayed work from the touch run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    static String score(Activity play) {
        // Both play screens show the player's score in this view as "Puntos : found/3".
        return ((TextView) play.findViewById(R.id.tvCountPlayer1)).getText().toString();
    }

    private PlayActivity playLevel(int level) {
        Prefs.setStagePref(app, level);
        return show(Robolectric.buildActivity(PlayActivity.class));
    }

    @Test
    public void aDifferenceScoresOnBothPicturesOnlyOnceAndSoundToggles() {
        PlayActivity play = playLevel(1);
        // Counting before the hit makes the check that exactly one marker is added to each
        // picture's layout.
        int markers = ((RelativeLayout) play.findViewById(R.id.layMainPlay1)).getChildCount();
        // A hit on the second picture scores too and puts a marker on both pictures.
        tap(play, R.id.imgGamePhoto2, 80, 60);
        assertEquals("Puntos : 1/3", score(play));
        assertEquals(markers + 1, ((RelativeLayout) play.findViewById(R.id.layMainPlay1)).getChildCount());
        assertEquals(markers + 1, ((RelativeLayout) play.findViewById(R.id.layMainPlay2)).getChildCount());
        // A found difference cannot score twice: the same spot is now a miss.
        tap(play, R.id.imgGamePhoto1, 85, 62);
        assertEquals("Puntos : 1/3", score(play));
        play.findViewById(R.id.imgSound).performClick();
        // One click turns the stored sound setting off.
        assertFalse(Prefs.getSoundPref(app));
    }

    @Test
    public void noErrorsLeftOpensTheLostScreenWhichLeadsHome() {
        // With one error left, the single miss below loses the level.
        Prefs.setErrorsPref(app, 1);
        PlayActivity play = playLevel(1);
        tap(play, R.id.imgGamePhoto1, 5, 5);
        assertTrue(play.isFinishing());
        Intent lost = shadowOf(play).getNextStartedActivity();
        assertEquals(LostActivity.class.getName(), lost.getComponent().getClassName());
        // A loss puts the saved time left back to 60000.
        assertEquals(60000, Prefs.getResumePref(app));
        LostActivity lostScreen = Robolectric.buildActivity(LostActivity.class, lost).setup().get();
        Exits.expectExit(() -> lostScreen.findViewById(R.id.btnPlayAgain).performClick());
        assertEquals(HomeActivity.class.getName(), shadowOf(lostScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTimerRunningOutOpensTheLostScreen() {
        PlayActivity play = playLevel(1);
        // 61 s of looper time go past the 60 s the level starts with, and nothing is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(LostActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingALevelStoresTheScoreAndOpensTheNextLevelInTheGrid() {
        Robolectric.buildActivity(LevelActivity.class).setup();
        PlayActivity play = playLevel(2);
        tap(play, R.id.imgGamePhoto1, 80, 60);
        // One deliberate miss, which the stored score later shows as 1 error.
        tap(play, R.id.imgGamePhoto1, 5, 5);
        tap(play, R.id.imgGamePhoto2, 240, 180);
        tap(play, R.id.imgGamePhoto1, 160, 120);
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¡Enhorabuena!", shadowOf(success).getTitle().toString());
        StatusInfoDB statusInfoDB = new StatusInfoDB(app);
        statusInfoDB.open();
        // Level 2's score is read by index 1, one below the level number.
        Cursor score = statusInfoDB.getScore(1);
        assertEquals(1, score.getInt(score.getColumnIndex("errors")));
        statusInfoDB.close();
        success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(play).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), back.getComponent().getClassName());
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, back).setup().get();
        GridView grid = levels.findViewById(R.id.gridViewLevel);
        // Grid position 2 is level 3, which clearing level 2 has opened.
        assertTrue(((DifferencesInfo) grid.getAdapter().getItem(2)).isUnlocked());
    }

    @Test
    public void leavingMidwayKeepsTheLevelForHomesResumeEntry() {
        Prefs.setStagePref(app, 3);
        ActivityController<PlayActivity> left = Robolectric.buildActivity(PlayActivity.class);
        // On level 3, (240, 180) hits and (5, 5) misses. The two taps take 2.4 s, so the time left
        // saved on stop is about 57600 ms.
        tap(show(left), R.id.imgGamePhoto1, 240, 180);
        tap(left.get(), R.id.imgGamePhoto1, 5, 5);
        left.pause().stop();
        int timeLeft = Prefs.getResumePref(app);
        assertTrue(timeLeft > 55000 && timeLeft < 60000);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Exits.expectExit(() -> home.get().findViewById(R.id.layResume).performClick());
        // The intent that Home's resume entry queued starts the play screen again on the saved
        // level.
        PlayActivity resumed = show(Robolectric.buildActivity(PlayActivity.class, shadowOf(home.get()).getNextStartedActivity()));
        assertEquals("Puntos : 1/3", score(resumed));
        // The resumed screen redraws the marker for the difference already found.
        assertEquals(3, ((RelativeLayout) resumed.findViewById(R.id.layMainPlay2)).getChildCount());
        tap(resumed, R.id.imgGamePhoto2, 240, 180);
        // The difference found before leaving cannot score again after resuming.
        assertEquals("Puntos : 1/3", score(resumed));
        home.stop().restart();
        // Home is stopped and restarted so it reads the saved state again, and resume is still
        // offered while a level is left midway.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.layResume).getVisibility());

        // Three errors are left after the two misses: the level is lost, and Home hides resume.
        tap(resumed, R.id.imgGamePhoto2, 5, 5);
        tap(resumed, R.id.imgGamePhoto2, 5, 5);
        tap(resumed, R.id.imgGamePhoto2, 5, 5);
        assertTrue(resumed.isFinishing());
        home.stop().restart();
        assertEquals(View.GONE, home.get().findViewById(R.id.layResume).getVisibility());
    }

    @Test
    public void aHintRevealsTheFirstDifferenceNotFoundWhileHintsAreLeft() {
        // The hint count is set to exactly one, so the second press below has none left.
        Prefs.setHintsPref(app, 1);
        PlayActivity play = playLevel(1);
        tap(play, R.id.imgGamePhoto1, 80, 60);
        play.findViewById(R.id.imgHint).performClick();
        assertEquals("Puntos : 2/3", score(play));
        assertEquals(0, Prefs.getHintsPref(app));
        // With no hints left, the press changes nothing.
        play.findViewById(R.id.imgHint).performClick();
        assertEquals("Puntos : 2/3", score(play));
        tap(play, R.id.imgGamePhoto1, 240, 180);
        // (240, 180) is a difference of level 1, yet tapping it does not score, so it is the one
        // the hint already marked as found.
        assertEquals("Puntos : 2/3", score(play));
    }
}
