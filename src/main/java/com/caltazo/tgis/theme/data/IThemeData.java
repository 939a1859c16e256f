package com.caltazo.tgis.theme.data;

import com.caltazo.tgis.theme.bean.ThemeMap;

/**
 * IThemeData: 专题图数据属性接口类
 * 
 * @package com.caltazo.tgis.theme.data
 * @file IThemeData.java
 * 
 */
public interface IThemeData {
	/**
	 * Returns the themed records for the given map; each carries a geometry, attributes and a
	 * style.
	 */
	public ThemeData[] getThemeData(ThemeMap map);
}
