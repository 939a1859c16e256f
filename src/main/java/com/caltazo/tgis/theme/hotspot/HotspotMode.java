/*
 * Heat-grid model. The constructor sizes square cells of resolution × cellPixels map units and
 * allocates a grid that covers the envelope. buildMode then adds an eased weight from each point
 * to every cell whose center lies within radius, and doSimpleStat caps each cell at maxValue,
 * which only affects values already accumulated. HotspotView reads the grid through getValues,
 * which returns the array itself rather than a copy.
 */
package com.caltazo.tgis.theme.hotspot;

/**
 * 热点图计算模型：按分辨率把范围划分为格网，每个点对半径内的格子按衰减函数累加热度值
 */
public class HotspotMode {
	private Envelope envelope;
	private int cellPixels;
	// 每个格子的地图单位宽度
	private double cellSize;
	private int maxValue;
	private Easing easing;
	private double radius;
	// 格网热度值，[行][列]，第 0 行在范围上边
	private int[][] values;

	public HotspotMode(Envelope envelope, int cellPixels, double resolution, int maxValue, Easing easing,
			double radius) {
		this.envelope = envelope;
		this.cellPixels = cellPixels;
		// For example, resolution 0.001 with 8-pixel cells gives cells 0.008 units wide.
		this.cellSize = resolution * cellPixels;
		this.maxValue = maxValue;
		this.easing = easing == null ? new DefaultEasing(maxValue) : easing;
		this.radius = radius;
		// Rounds up so the grid covers the whole envelope: a width of 0.1 with 0.008 cells gives
		// 12.5, so 13 columns, with the last one reaching past the edge.
		int cols = (int) Math.ceil((envelope.getMaxX() - envelope.getMinX()) / cellSize);
		int rows = (int) Math.ceil((envelope.getMaxY() - envelope.getMinY()) / cellSize);
		this.values = new int[rows][cols];
	}

	public void buildMode(LonLat[] lonlats) {
		// The radius in whole cells, rounded up, bounds the square searched around each point;
		// radius 0.02 with 0.008 cells searches 3 cells each way.
		int cells = (int) Math.ceil(radius / cellSize);
		for (LonLat lonlat : lonlats) {
			int col = (int) Math.floor((lonlat.getX() - envelope.getMinX()) / cellSize);
			// Rows count down from the top edge, like image rows; for points near or outside the
			// envelope, the loop bounds clip the search to the grid.
			int row = (int) Math.floor((envelope.getMaxY() - lonlat.getY()) / cellSize);
			for (int r = Math.max(0, row - cells); r <= Math.min(values.length - 1, row + cells); r++) {
				for (int c = Math.max(0, col - cells); c < values[r].length && c <= col + cells; c++) {
					// Distances run from the point to each cell's center, hence the half-cell
					// offsets.
					double dx = envelope.getMinX() + (c + 0.5) * cellSize - lonlat.getX();
					double dy = envelope.getMaxY() - (r + 0.5) * cellSize - lonlat.getY();
					double distance = Math.sqrt(dx * dx + dy * dy);
					if (distance <= radius) {
						// The weight depends only on distance as a fraction of radius, so
						// overlapping points add up and may pass maxValue until doSimpleStat runs.
						values[r][c] += easing.calculate(distance / radius);
					}
				}
			}
		}
	}

	/**
	 * 热度值超过最大值的格子按最大值计
	 */
	public void doSimpleStat() {
		for (int[] row : values) {
			for (int c = 0; c < row.length; c++) {
				row[c] = Math.min(row[c], maxValue);
			}
		}
	}

	public int[][] getValues() {
		return values;
	}

	public int getCellPixels() {
		return cellPixels;
	}
}
