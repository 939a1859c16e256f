/*
 * Holds one feature for a theme map: a JTS geometry, a raw HashMap of named attribute values and a
 * ThemeStyle that starts as a new default instance.
 */
package com.caltazo.tgis.theme.data;

import com.caltazo.tgis.theme.bean.ThemeStyle;
import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;

/**
 * ThemeData: 专题数据属性以及样式对象
 * 
 * @package com.caltazo.tgis.theme.data
 * @file ThemeData.java
 * 
 */
public class ThemeData {
	private HashMap attributes = new HashMap();

	public HashMap getAttributes() {
		return attributes;
	}

	private Geometry geometry = null;

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	private ThemeStyle style = new ThemeStyle();

	public ThemeStyle getStyle() {
		return style;
	}

	public void addAttribute(String name, Object value) {
		// HashMap keeps one value per key, so a repeated name replaces the earlier value, and a
		// null name is accepted.
		this.attributes.put(name, value);
	}

	public void setStyle(ThemeStyle style) {
		this.style = style;
	}

}
