/*
 * Mutable rectangle given by x and y bounds; the constructor takes minX, maxX, minY, maxY in that
 * order rather than as corner pairs, and nothing checks that each min lies below its max.
 */
package com.caltazo.tgis.theme.hotspot;

/**
 * 矩形范围
 */
public class Envelope {
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	public Envelope(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public double getMinX() {
		return minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
}
