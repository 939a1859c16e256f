/*
 * Pairs an array of LonLat points for a hotspot map with a callback data string; the points can be
 * replaced after construction, but the callback string is fixed once set.
 */
package com.caltazo.tgis.theme.data;

import com.caltazo.tgis.theme.hotspot.LonLat;

/**
 * HotspotData: 热点图数据对象
 * 
 * @package com.caltazo.tgis.theme.data
 * @file HotspotData.java
 * 
 */
public class HotspotData {
	private LonLat[] themePoints = null;

	public LonLat[] getThemePoints() {
		return themePoints;
	}

	public void setThemePoints(LonLat[] themePoints) {
		this.themePoints = themePoints;
	}

	private String callBackData = null;

	public String getCallBackData() {
		return callBackData;
	}

	public HotspotData(LonLat[] themePoints, String callBackData) {
		this.themePoints = themePoints;
		this.callBackData = callBackData;
	}

}
