package com.caltazo.tgis.theme.data;

import com.caltazo.tgis.theme.bean.ThemeMap;

/**
 * IHotspotData: 热点图数据获取
 * 
 * @package com.caltazo.tgis.theme.data
 * @file IHotspotData.java
 * 
 */
public interface IHotspotData {
	/**
	 * Returns the hotspot points and callback text for the request and tile box held in themeMap.
	 */
	public HotspotData getThemeData(ThemeMap themeMap);
}
