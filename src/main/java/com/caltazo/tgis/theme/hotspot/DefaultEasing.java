/*
 * Turns a fraction into a Gaussian falloff of maxValue. calculate scales the input by 3 and
 * returns maxValue·e^(−x²/2), truncated, so with maxValue 100 an input of 0 gives 100 and 1 gives
 * 1.
 */
package com.caltazo.tgis.theme.hotspot;

public class DefaultEasing implements Easing {
	private int maxValue;
	private int radius;
	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	private int NUM = 3;
	private double a = 1D / (Math.sqrt(2D) * Math.PI);
	
	public DefaultEasing(int maxValue){
		this.maxValue = maxValue;
	}

	@Override
	public int calculate(double scale) {
		double x = scale * NUM;
		int value = (int) (Math.pow(Math.E, (-0.5) * Math.pow(x, 2)) * this.maxValue);
		return value;
	}
}
