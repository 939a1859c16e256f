package standin.oracle;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for Oracle Spatial (MDSYS) inside H2: geometries are WKT text, and these functions,
 * registered by standin.sql, answer as the SDO functions the code calls. Distances in metres are
 * turned into degrees with the code's own factor.
 */
public class OracleFunctions {

	private static final double DEGREES_PER_METER = 0.00000898315284119521;

	public static String sdoGeometry(String wkt, Integer srid) {
		return wkt;
	}

	public static String anyInteract(String g1, String g2) throws ParseException {
		return answer(read(g1).intersects(read(g2)));
	}

	public static String withinDistance(String g1, String g2, String params) throws ParseException {
		return answer(read(g1).isWithinDistance(read(g2), meters(params) * DEGREES_PER_METER));
	}

	public static String toWktGeometry(String g) {
		return g;
	}

	public static String buffer(String g, double meters, double tolerance, String params) throws ParseException {
		return read(g).buffer(meters * DEGREES_PER_METER).toText();
	}

	public static String intersection(String g1, String g2, double tolerance) throws ParseException {
		return read(g1).intersection(read(g2)).toText();
	}

	/**
	 * EPGIS_TOLLGATE_PACKAGE.TOLLGATEISBUILD: 1 when a tollgate of that district stands on that
	 * road within 200 m of the point, else 0.
	 */
	public static int tollgateIsBuild(Connection conn, String xzqh, String dldm, String jd, String wd)
			throws SQLException, ParseException {
		PreparedStatement stmt = conn.prepareStatement("select kkjd, kkwd from dev_tollgate where xzqh=? and dldm=?");
		try {
			stmt.setString(1, xzqh);
			stmt.setString(2, dldm);
			ResultSet rs = stmt.executeQuery();
			Geometry point = read("POINT(" + jd + " " + wd + ")");
			while (rs.next()) {
				try {
					Geometry tollgate = read("POINT(" + rs.getString(1) + " " + rs.getString(2) + ")");
					if (tollgate.isWithinDistance(point, 200 * DEGREES_PER_METER)) {
						return 1;
					}
				} catch (ParseException e) {
					// a tollgate without decimal coordinates is not near any point
				}
			}
			return 0;
		} finally {
			stmt.close();
		}
	}

	private static Geometry read(String wkt) throws ParseException {
		return new WKTReader().read(wkt);
	}

	private static String answer(boolean b) {
		return b ? "TRUE" : "FALSE";
	}

	// "distance=200 unit=m" gives 200
	private static double meters(String params) {
		for (String part : params.trim().split("\\s+")) {
			if (part.toLowerCase().startsWith("distance=")) {
				return Double.parseDouble(part.substring("distance=".length()));
			}
		}
		throw new IllegalArgumentException("No distance in " + params);
	}
}
