/*
 * Holds the drawing options for one theme map layer: an integer stroke value, a fill alpha that
 * defaults to 0.7, and a colour string for areas without data that defaults to grey.
 */
package com.caltazo.tgis.theme.bean;

import java.net.URLDecoder;

/**
 * MapStyle: 专题图地图样式
 * 
 * @package com.caltazo.tgis.theme.bean
 * @file MapStyle.java
 * 
 */
public class MapStyle {

	private int stroke = 0;
	private float alpha = 0.7f;
	private String noDataColor = "#999999";

	public String getNoDataColor() {
		return noDataColor;
	}

	public void setNoDataColor(String noDataColor) {
		// The colour is URL-decoded before it is stored, so an escaped value such as %23FF0000 is
		// kept as #FF0000.
		noDataColor = URLDecoder.decode(noDataColor);
		this.noDataColor = noDataColor;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public int getStroke() {
		return stroke;
	}

	public void setStroke(int stroke) {
		this.stroke = stroke;
	}
}
