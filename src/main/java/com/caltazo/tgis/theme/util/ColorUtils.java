/*
 * Color helpers: one turns a hex string into a Color, the other spreads a given number of evenly
 * spaced r,g,b strings from one end color to another.
 */
package com.caltazo.tgis.theme.util;

import java.awt.Color;

public class ColorUtils
{
    /**
     * "#RRGGBB" or "RRGGBB" to a color.
     */
    public static Color parseToColor(String strColor)
    {
        // Only one leading # is dropped; anything left that is not hex makes parseInt throw
        // NumberFormatException, and new Color(int) ignores the top alpha bits.
        if (strColor.startsWith("#")) {
            strColor = strColor.substring(1);
        }
        return new Color(Integer.parseInt(strColor, 16));
    }

    /**
     * Returns count colors "r,g,b" stepping evenly from rgb1 to rgb2, both ends included.
     */
    public static String[] getBreakColors(String rgb1, String rgb2, int count)
    {
        String[] from = rgb1.split(",");
        String[] to = rgb2.split(",");
        String[] colors = new String[count];
        for (int i = 0; i < count; i++) {
            // This is the fraction of the way from start to end. With count 3 from 0,0,0 to
            // 255,0,0 the fractions are 0, 0.5 and 1, giving 0,0,0 then 128,0,0 (127.5 rounded up)
            // then 255,0,0. Count 1 gives only the start color, and count 0 an empty array.
            double step = count == 1 ? 0 : (double) i / (count - 1);
            StringBuilder color = new StringBuilder();
            for (int c = 0; c < 3; c++) {
                // Only the first three comma parts are read: extra parts are ignored, and fewer
                // than three throw.
                int start = Integer.parseInt(from[c].trim());
                int end = Integer.parseInt(to[c].trim());
                color.append(c == 0 ? "" : ",").append(Math.round(start + (end - start) * step));
            }
            colors[i] = color.toString();
        }
        return colors;
    }
}
