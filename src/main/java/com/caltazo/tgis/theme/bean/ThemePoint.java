/*
 * Models a point with x, y and an optional z, together with public label and symbol styling
 * fields, and offers planar distance, tolerance comparison and linear interpolation by z. A single
 * static control point, set through setControlPoint, is shared by every instance and is read by
 * the no-argument getDistance.
 */
package com.caltazo.tgis.theme.bean;

import java.awt.Color;

/**
 * ThemePoint: 二维、三维点对象
 * 
 * @package com.caltazo.tgis.theme.bean
 * @file ThemePoint.java
 * 
 */
public class ThemePoint {

	public double x;
	public double y;
	public double z;

	public String name = null;
	public Color fontcolor = Color.RED; // 标签文字颜色
	public Color fillcolor = Color.RED; // 内填充颜色
	public Color innerringcolor = Color.RED; // 内点环颜色
	public int innerringsize = -1; // 内点环大小
	public int isize = 8; // 图标大小
	public int ifontsize = 10; // 标签文字大小
	public int iWordwarp = 6; // 换行长度

	public boolean bLabelVisable = true; // 是否显示标签
	public boolean bjoinoverlap = true; // 是否允许标签重叠

	/**
	 * Shared by all instances; set it with setControlPoint before calling getDistance() with no
	 * argument.
	 */
	public static ThemePoint pPoint = null;
	public int delaunayNum = 0;
	public String strKey = null;

	public ThemePoint() {
	}

	public ThemePoint(double dx, double dy) {
		x = dx;
		y = dy;
	}

	public ThemePoint(String dx, String dy) {
		// Throws NumberFormatException if either string does not parse as a number.
		x = Double.parseDouble(dx);
		y = Double.parseDouble(dy);
	}

	public ThemePoint(double dx, double dy, double dz) {
		x = dx;
		y = dy;
		z = dz;
	}

	public String toString() {
		return "[" + this.x + "," + this.y + "," + this.z + "]";
	}

	public double getDistance(ThemePoint pPoint) {
		// Planar distance on x and y only; z is ignored.
		double dis = Math.sqrt((this.x - pPoint.x) * (this.x - pPoint.x)
				+ (this.y - pPoint.y) * (this.y - pPoint.y));
		return dis;
	}

	public double getDistance() {
		double dis = Math.sqrt((this.x - pPoint.x) * (this.x - pPoint.x)
				+ (this.y - pPoint.y) * (this.y - pPoint.y));
		return dis;
	}

	public static void setControlPoint(ThemePoint pInPoint) {
		pPoint = pInPoint;
	}

	public static ThemePoint getLinerPoint(ThemePoint pInPoint1,
			ThemePoint pInPoint2, double dz) {
		// This local pPoint hides the static control point of the same name.
		ThemePoint pPoint = new ThemePoint();
		// Interpolates along the segment by height: with z values 0 and 10 and dz 5, the result
		// lies halfway between the two points in x and y.
		pPoint.x = pInPoint1.x + (dz - pInPoint1.z)
				* (pInPoint2.x - pInPoint1.x) / (pInPoint2.z - pInPoint1.z);
		pPoint.y = pInPoint1.y + (dz - pInPoint1.z)
				* (pInPoint2.y - pInPoint1.y) / (pInPoint2.z - pInPoint1.z);
		pPoint.z = dz;
		return pPoint;
	}

	public boolean equal(ThemePoint pInPoint2) {
		boolean b = false;
		// All three coordinates, including z, must differ by less than 1e-7.
		if (Math.abs(x - pInPoint2.x) < 0.0000001
				&& Math.abs(y - pInPoint2.y) < 0.0000001
				&& Math.abs(z - pInPoint2.z) < 0.0000001) {
			b = true;
		}
		return b;
	}

	public static void main(String[] args) {

	}
}
