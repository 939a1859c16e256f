package com.caltazo.tgis.theme.render;

import com.caltazo.tgis.theme.bean.ThemeMap;

import java.awt.Graphics2D;

public interface AbsThemeRender {
	/**
	 * 
	 * @param map 上下文环境参数
	 * @param g 图形设备
	 * @return 返回回调数据
	 */
	public abstract String render(ThemeMap map,Graphics2D g);
}
