/*
 * Drawing style for a theme-map feature: line color, fill color, an optional symbol image, and an
 * opacity kept as a float from 0 to 1 while set as an integer percent.
 */
package com.caltazo.tgis.theme.bean;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * ThemeStyle: 专题图图元样式（线色、填充色、透明度、点符号）
 * 
 * @package com.caltazo.tgis.theme.bean
 * @file ThemeStyle.java
 * 
 */
public class ThemeStyle {

	private Color color = null;
	private Color fillColor = null;
	// 0.0-1.0
	private float alpha = 1f;
	/**
	 * Stays null until a symbol image is set.
	 */
	private BufferedImage symbol = null;

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * 样式配置中的透明度为百分比，如 60 表示 0.6
	 */
	public void setAlpha(int alpha) {
		// Divides by 100 with no clamping, so 60 becomes 0.6 and a percent outside 0–100 gives an
		// alpha outside 0–1.
		this.alpha = alpha / 100f;
	}

	public BufferedImage getSymbol() {
		return symbol;
	}

	public void setSymbol(BufferedImage symbol) {
		this.symbol = symbol;
	}
}
