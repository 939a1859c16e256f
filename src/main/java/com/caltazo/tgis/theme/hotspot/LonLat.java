/*
 * Mutable point with x and y coordinates; the no-argument constructor leaves both at 0.
 */
package com.caltazo.tgis.theme.hotspot;

/**
 * 经纬度点
 */
public class LonLat {
	private double x;
	private double y;

	public LonLat() {
	}

	public LonLat(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
