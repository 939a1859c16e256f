/*
 * Renders a HotspotMode grid into an ARGB image, one cellPixels square per cell, painting each
 * positive cell with the color the ColorTable gives for its value.
 */
package com.caltazo.tgis.theme.hotspot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 热点图视图：按颜色表把计算模型的格网绘制成图像
 */
public class HotspotView {
	private HotspotMode mode;
	private ColorTable colorTable;

	public HotspotView(HotspotMode mode, ColorTable colorTable) {
		this.mode = mode;
		this.colorTable = colorTable;
	}

	/**
	 * 热度为 0 的格子透明；transparent 为 false 时以白色作底
	 */
	public BufferedImage getImage(boolean transparent) {
		int[][] values = mode.getValues();
		int cell = mode.getCellPixels();
		int rows = values.length;
		// An empty grid gives zero columns; Math.max keeps the image at least 1×1, since
		// BufferedImage refuses zero sizes.
		int cols = rows == 0 ? 0 : values[0].length;
		BufferedImage image = new BufferedImage(Math.max(1, cols * cell), Math.max(1, rows * cell),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (!transparent) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (values[r][c] > 0) {
					// Elements 0 to 3 go to the Color constructor as red, green, blue and alpha;
					// cells at 0 or below keep the background.
					int[] argb = colorTable.getARGB(values[r][c]);
					g.setColor(new Color(argb[0], argb[1], argb[2], argb[3]));
					g.fillRect(c * cell, r * cell, cell, cell);
				}
			}
		}
		g.dispose();
		return image;
	}
}
