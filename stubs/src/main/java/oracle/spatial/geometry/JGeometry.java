package oracle.spatial.geometry;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.sql.STRUCT;

/**
 * Stand-in for the Oracle Spatial Java API (not served by any registry): an SDO_GEOMETRY read from
 * its attributes SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO and SDO_ORDINATES.
 */
public class JGeometry {
	private int gtype;
	private double[] point;
	private int[] elemInfo = new int[0];
	private double[] ordinates = new double[0];

	public static JGeometry load(STRUCT st) throws SQLException {
		Object[] attributes = st.getAttributes();
		JGeometry geometry = new JGeometry();
		geometry.gtype = ((Number) attributes[0]).intValue();
		if (attributes[2] != null) {
			Object[] xyz = ((Struct) attributes[2]).getAttributes();
			// Only x and y of SDO_POINT are kept, and SDO_SRID (attributes[1]) is never read;
			// Oracle's JGeometry keeps both a third ordinate and the SRID.
			geometry.point = new double[] { ((Number) xyz[0]).doubleValue(), ((Number) xyz[1]).doubleValue() };
		}
		if (attributes[3] != null) {
			Object[] info = (Object[]) ((Array) attributes[3]).getArray();
			geometry.elemInfo = new int[info.length];
			for (int i = 0; i < info.length; i++) {
				geometry.elemInfo[i] = ((Number) info[i]).intValue();
			}
		}
		if (attributes[4] != null) {
			Object[] ords = (Object[]) ((Array) attributes[4]).getArray();
			geometry.ordinates = new double[ords.length];
			for (int i = 0; i < ords.length; i++) {
				geometry.ordinates[i] = ((Number) ords[i]).doubleValue();
			}
		}
		return geometry;
	}

	/**
	 * 0 unknown, 1 point, 2 line, 3 polygon, 4 collection, 5 multipoint, 6 multiline, 7
	 * multipolygon.
	 */
	public int getType() {
		return gtype % 100;
	}

	public int getDimensions() {
		return Math.max(2, gtype / 1000);
	}

	public double[] getPoint() {
		return point;
	}

	public int[] getElemInfo() {
		return elemInfo;
	}

	public double[] getOrdinatesArray() {
		return ordinates;
	}
}
