package com.ralmedex.encuentradiferencias.utility;

import java.util.ArrayList;

/**
 * One level: its number, its two pictures, its differences, and the lock and score state the
 * screens keep for it.
 */
public class DifferencesInfo {
	/**
	 * The numero attribute; PlayActivity picks a level by its position in the list, not by this.
	 */
	public int nLevel;
	private final String imageLocation1, imageLocation2;
	private final ArrayList<DifferencePoint> points = new ArrayList<DifferencePoint>();
	/**
	 * Not read from the file: false and 0 until a screen sets them.
	 */
	private boolean unlocked, completed;
	private String datePlayed;
	private int duration, errors;

	public DifferencesInfo(int nLevel, String imageLocation1, String imageLocation2) {
		this.nLevel = nLevel;
		this.imageLocation1 = imageLocation1;
		this.imageLocation2 = imageLocation2;
	}

	public void addPoint(DifferencePoint point) {
		points.add(point);
	}

	public int getPointsCount() {
		return points.size();
	}

	public String getImageLocation1() {
		return imageLocation1;
	}

	public String getImageLocation2() {
		return imageLocation2;
	}

	/** The point with this id, or null. */
	public DifferencePoint getPoint(int id) {
		// Ids run from 1 to the count, so any other id gives null.
		for (DifferencePoint point : points) {
			if (point.getID() == id)
				return point;
		}
		return null;
	}

	/**
	 * The first point not yet found whose radius holds (x, y), marked found when mark is set; null
	 * when there is none, so a found point cannot score twice.
	 */
	public DifferencePoint isPointInRadius(int x, int y, boolean mark) {
		// In file order, so of two overlapping differences the earlier is found first; without
		// mark nothing changes.
		for (DifferencePoint point : points) {
			if (!point.isDetected() && point.isInRadius(x, y)) {
				if (mark)
					point.setDetected(true);
				return point;
			}
		}
		return null;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getDatePlayed() {
		return datePlayed;
	}

	public void setDatePlayed(String datePlayed) {
		this.datePlayed = datePlayed;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}
}
