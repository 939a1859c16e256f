/*
 * Maps a numeric theme type to a renderer class name. On each render call it creates that class by
 * reflection and delegates to it.
 */
package com.caltazo.tgis.theme.render;

import com.caltazo.tgis.theme.bean.ThemeMap;

import java.awt.Graphics2D;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 专题图渲染
 * 
 */
public class ThemeRender {

	static Logger logger = Logger.getLogger(ThemeRender.class.getName());

	private HashMap<Long, String> renders = new HashMap<Long, String>();
	private long type = -1L;

	public ThemeRender(long type) {
		renders.put(1000015L, HotSpotRender.class.getName());
		renders.put(100003L, GeometryRender.class.getName());
		this.type = type;
	}

	private String getRender(long type) {
		if (renders.get(type) != null) {
			return renders.get(type);
		}
		// Key 8 is never put in the map, so an unregistered type yields null, and render logs that
		// type instead of drawing.
		return renders.get(8L);
	}

	public String render(ThemeMap pReq, Graphics2D g) {
		if (getRender(this.type) != null)

			try {
				Class c = Class.forName(getRender(this.type));
				// Each call creates a new renderer through its no-argument constructor. Reflection
				// failures are logged, and the method then returns null.
				Object classObj = c.newInstance();
				AbsThemeRender t = (AbsThemeRender) classObj;
				return t.render(pReq, g);
			} catch (ClassNotFoundException e) {
				logger.error("ThemeRender:" + e);
			} catch (InstantiationException e) {
				logger.error("ThemeRender:" + e);
			} catch (IllegalAccessException e) {
				logger.error("ThemeRender:" + e);
			}

		else {
			logger.error("类型为" + this.type + "的专题图还未实现！");
		}
		return null;
	}
}
