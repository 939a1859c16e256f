package com.caltazo.tgis.theme.hotspot;

/**
 * @Description: 值聚合范围的抽象接口，用于定义值聚合的范围
 */
public interface Scope extends Cloneable{
	/**
	 * @Description: 获取该范围的中心位置
	 * @return LonLat
	 */
	public LonLat getCenter();
	/**
	 * @Description: 判定点是否落在范围内
	 * @return boolean
	 */
	public boolean contain(LonLat geom);
	/**
	 * @Description: 设置范围的中心位置
	 */
	public void setCenter(LonLat center);
	/**
	 * @Description: 克隆范围对象
	 * @return Scope
	 */
	public Scope clone();
}
