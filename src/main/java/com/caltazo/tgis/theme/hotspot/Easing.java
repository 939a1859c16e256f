/*
 * Declares the contract for mapping a fraction to an integer value.
 */
package com.caltazo.tgis.theme.hotspot;

public interface Easing {
	/**
	 * 输入一个浮点计算出该点值
	 */
	public int calculate(double percent);
}
