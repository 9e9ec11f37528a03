package com.ralmedex.encuentradiferencias.utility;

/**
 * One difference of a level: its id, its centre and radius in picture pixels, and whether it has
 * been found.
 */
public class DifferencePoint {
	private final int id, posX, posY, radius;
	/**
	 * False when built; set by a tap, a hint, or a resumed level.
	 */
	private boolean detected;

	public DifferencePoint(int id, int posX, int posY, int radius) {
		this.id = id;
		this.posX = posX;
		this.posY = posY;
		this.radius = radius;
	}

	public int getID() {
		return id;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public boolean isDetected() {
		return detected;
	}

	public void setDetected(boolean detected) {
		this.detected = detected;
	}

	/** Whether (x, y) lies within the radius, edge included. */
	public boolean isInRadius(int x, int y) {
		// Squared distances avoid a root: centre (100, 100), radius 20, point (112, 116) gives 144
		// + 256 = 400, a hit.
		return (x - posX) * (x - posX) + (y - posY) * (y - posY) <= radius * radius;
	}
}
