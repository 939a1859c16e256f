/*
 * Maps an integer value to one of 21 RGB break colors plus a fixed alpha. The constructor reads
 * the first three entries of an ordered color map, using the keys as anchor colors and the values
 * times maxValue as the thresholds at slots 0, 10 and 20. Slots in between are filled by equal
 * integer steps. initColors fills the rows from ColorUtils.getBreakColors output, and getARGB
 * picks the highest slot whose threshold the value reaches.
 */
package com.caltazo.tgis.theme.hotspot;

import com.caltazo.tgis.theme.util.ColorUtils;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BreaksColorTable implements ColorTable {
	
	/**
	 * One [r, g, b] row per threshold slot, filled by initColors.
	 */
	int colors[][] = new int[21][];
	private int defaultAlpha = 160;
	private int maxValue = 100;
	/**
	 * Thresholds parallel to colors; getARGB compares each value against 95% of a threshold.
	 */
	public int[] colorConstant = new int[21];

	@Override
	public int[] getARG(int value) {
		// Always throws, so callers must use getARGB.
		throw new RuntimeException("方法不可用1\ufffd7");
	}
	
	public BreaksColorTable() {
	}

	/**
	 * alpha is a percentage: 60 gives (int)(0.6 * 255) = 153.
	 */
	public BreaksColorTable(LinkedHashMap<String, Integer> colorMap,
			int maxValue, int alpha) {
		
		//转换为0-255的数值
		defaultAlpha = (int) ((alpha / 100D) * 255);
		
		this.maxValue = maxValue;
		// Multipliers used when the map has fewer than three entries.
		int value0 = 0;
		int value5 = 1;
		int value10 = 3;
		Iterator<String> iterator = colorMap.keySet().iterator();
		if (iterator.hasNext()) {
			value0 = colorMap.get(iterator.next());
		}
		if (iterator.hasNext()) {
			value5 = colorMap.get(iterator.next());
		}
		if (iterator.hasNext()) {
			value10 = colorMap.get(iterator.next());
		}
		colorConstant[0] = value0 * maxValue;
		colorConstant[10] = value5 * maxValue;
		colorConstant[20] = value10 * maxValue;

		// Integer step: multipliers 0 and 1 with maxValue 100 give step 11 and slots 11, 22 ...
		// 99, so slot 9 can fall short of slot 10.
		int stepValue = -(colorConstant[0] - colorConstant[10]) / 9;
		colorConstant[1] = colorConstant[0] + stepValue;
		colorConstant[2] = colorConstant[1] + stepValue;
		colorConstant[3] = colorConstant[2] + stepValue;
		colorConstant[4] = colorConstant[3] + stepValue;
		colorConstant[5] = colorConstant[4] + stepValue;
		colorConstant[6] = colorConstant[5] + stepValue;
		colorConstant[7] = colorConstant[6] + stepValue;
		colorConstant[8] = colorConstant[7] + stepValue;
		colorConstant[9] = colorConstant[8] + stepValue;

		// Upper half: multiplier 3 gives slot 20 = 300, step 22, slots 122 ... 298.
		stepValue = -(colorConstant[10] - colorConstant[20]) / 9;
		colorConstant[11] = colorConstant[10] + stepValue;
		colorConstant[12] = colorConstant[11] + stepValue;
		colorConstant[13] = colorConstant[12] + stepValue;
		colorConstant[14] = colorConstant[13] + stepValue;
		colorConstant[15] = colorConstant[14] + stepValue;
		colorConstant[16] = colorConstant[15] + stepValue;
		colorConstant[17] = colorConstant[16] + stepValue;
		colorConstant[18] = colorConstant[17] + stepValue;
		colorConstant[19] = colorConstant[18] + stepValue;
		
		//计算色断颜色
		this.initColors(colorMap);
	}

	private void initColors(LinkedHashMap<String, Integer> colorMap) {
		Iterator<String> iterator = colorMap.keySet().iterator();
		String color1 = null;
		String color2 = null;
		String color3 = null;
		if (iterator.hasNext()) {
			color1 = iterator.next();
		}
		if (iterator.hasNext()) {
			color2 = iterator.next();
		}
		if (iterator.hasNext()) {
			color3 = iterator.next();
		}
		
		String strRgb1 = this.colorToRgbString(color1);
		String strRgb2 = this.colorToRgbString(color2);
		String strRgb3 = this.colorToRgbString(color3);
		// The second list is appended after the first, starting at index rgbs.length.
		String[] rgbs = ColorUtils.getBreakColors(strRgb1, strRgb2, 10);
		String[] rgbs2 = ColorUtils.getBreakColors(strRgb2, strRgb3, 11);
		for (int i = 0; i < rgbs.length; i++) {
			// Each entry is parsed as decimal "r,g,b".
			String[] arr = rgbs[i].split(",");
			int[] intArr = new int[] {Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2])}; 
			this.colors[i] = intArr;
		}
		
		for (int i = 0; i < rgbs2.length; i++) {
			String[] arr = rgbs2[i].split(",");
			int[] intArr = new int[] {Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2])}; 
			this.colors[i + rgbs.length] = intArr;
		}
	}

	private String colorToRgbString(String strColor) {
		// Keys may be written with or without a leading '#'.
		if (!strColor.startsWith("#")) {
			strColor = "#" + strColor;
		}
		Color color = ColorUtils.parseToColor(strColor);
		return color.getRed() + "," + color.getGreen() + "," +color.getBlue();
	}

	/**
	 * Returns the break color with alpha for the value; index 0 is never matched.
	 */
	@Override
	public int[] getARGB(int value) {
		int[] argb = new int[4];

		// Scanning downward lets the highest matching slot win: value 100 skips slot 11 (115.9)
		// and stops at slot 10 (95).
		for (int i = colorConstant.length - 1; i > 0; i--) {
			if (value >= colorConstant[i] * 0.95) {
				argb[3] = defaultAlpha;
				argb[0] = colors[i][0];
				argb[1] = colors[i][1];
				argb[2] = colors[i][2];
				break;
			}
		}
		// If no slot matches, all four components stay 0, which is fully transparent.
		return argb;
	}
}
