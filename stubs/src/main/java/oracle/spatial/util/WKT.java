/*
 * Builds UTF-8 WKT bytes from a JGeometry by reading its element info as triples of offset, etype
 * and interpretation, and slicing the ordinate array for each element; a 1003 element opens a
 * polygon that collects the rings after it, other elements become point or line parts, and each
 * point keeps only its first two ordinates.
 */
package oracle.spatial.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

/**
 * Stand-in for the Oracle Spatial Java API (not served by any registry): a JGeometry written as
 * WKT. Straight segments, points, rings and optimized rectangles are converted; arcs are not.
 */
public class WKT {

	public byte[] fromJGeometry(JGeometry geometry) throws GeometryExceptionWithContext {
		int type = geometry.getType();
		double[] point = geometry.getPoint();
		if (type == 1 && point != null) {
			return text("POINT (" + point[0] + " " + point[1] + ")");
		}
		int[] info = geometry.getElemInfo();
		double[] ords = geometry.getOrdinatesArray();
		List<String> parts = new ArrayList<String>();
		List<List<String>> polygons = new ArrayList<List<String>>();
		for (int i = 0; i + 2 < info.length; i += 3) {
			int from = info[i] - 1;
			int to = i + 3 < info.length ? info[i + 3] - 1 : ords.length;
			int etype = info[i + 1];
			int interpretation = info[i + 2];
			boolean rectangle = etype % 1000 == 3 && interpretation == 3;
			if (etype != 1 && interpretation != 1 && !rectangle) {
				throw new GeometryExceptionWithContext("Arcs are not supported: etype " + etype);
			}
			String coordinates = coordinates(ords, from, to, geometry.getDimensions(), rectangle);
			if (etype == 1003) {
				polygons.add(new ArrayList<String>());
			}
			if (etype % 1000 == 3) {
				polygons.get(polygons.size() - 1).add("(" + coordinates + ")");
			} else {
				parts.add(coordinates);
			}
		}
		switch (type) {
		case 1:
			return text("POINT (" + parts.get(0) + ")");
		case 2:
			return text("LINESTRING (" + parts.get(0) + ")");
		case 3:
			return text("POLYGON (" + join(polygons.get(0)) + ")");
		case 5:
			return text("MULTIPOINT (" + join(parts) + ")");
		case 6:
			List<String> lines = new ArrayList<String>();
			for (String line : parts) {
				lines.add("(" + line + ")");
			}
			return text("MULTILINESTRING (" + join(lines) + ")");
		case 7:
			List<String> all = new ArrayList<String>();
			for (List<String> polygon : polygons) {
				all.add("(" + join(polygon) + ")");
			}
			return text("MULTIPOLYGON (" + join(all) + ")");
		default:
			throw new GeometryExceptionWithContext("Geometry type " + type + " is not supported");
		}
	}

	private static String coordinates(double[] ords, int from, int to, int dim, boolean rectangle) {
		if (rectangle) {
			double x1 = ords[from], y1 = ords[from + 1], x2 = ords[from + dim], y2 = ords[from + dim + 1];
			return x1 + " " + y1 + ", " + x2 + " " + y1 + ", " + x2 + " " + y2 + ", " + x1 + " " + y2 + ", " + x1 + " " + y1;
		}
		List<String> points = new ArrayList<String>();
		for (int i = from; i + 1 < to; i += dim) {
			points.add(ords[i] + " " + ords[i + 1]);
		}
		return join(points);
	}

	private static String join(List<String> items) {
		StringBuilder text = new StringBuilder();
		for (String item : items) {
			text.append(text.length() == 0 ? "" : ", ").append(item);
		}
		return text.toString();
	}

	private static byte[] text(String wkt) {
		return wkt.getBytes(StandardCharsets.UTF_8);
	}
}
