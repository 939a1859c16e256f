/*
 * Declares lookups returning color component arrays for an integer value.
 */
package com.caltazo.tgis.theme.hotspot;

public interface ColorTable {
	public int[] getARGB(int value);
	public int[] getARG(int value);
}
