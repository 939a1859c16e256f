package standin.oracle;

import com.caltazo.tgis.utils.Utils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for Oracle inside H2: geometries are WKT text, and these functions, registered by
 * standin.sql, answer as the SDO functions the code calls and walk hierarchical queries. Distances in metres are
 * turned into degrees with the code's own factor.
 */
public class OracleFunctions {

	private static final double DEGREES_PER_METER = 0.00000898315284119521;

	public static String sdoGeometry(String wkt, Integer srid) {
		return wkt;
	}

	// a NULL geometry matches nothing
	public static String anyInteract(String g1, String g2) throws ParseException {
		return answer(g1 != null && g2 != null && read(g1).intersects(read(g2)));
	}

	public static String withinDistance(String g1, String g2, String params) throws ParseException {
		return answer(g1 != null && g2 != null && read(g1).isWithinDistance(read(g2), meters(params) * DEGREES_PER_METER));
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
					Geometry tollgate = read("POINT(" + Utils.checkMapData(rs.getString(1)) + " "
							+ Utils.checkMapData(rs.getString(2)) + ")");
					if (tollgate.isWithinDistance(point, 200 * DEGREES_PER_METER)) {
						return 1;
					}
				} catch (ParseException e) {
					// a tollgate without readable coordinates is not near any point
				}
			}
			return 0;
		} finally {
			stmt.close();
		}
	}

	/**
	 * STANDIN_CONNECT_BY: the rows of table reached from the root rows (by _ROWID_), where a row's
	 * child has child = the row's prior column, in Oracle's depth-first order (SEQ__), each row once.
	 */
	public static ResultSet connectBy(Connection conn, String table, String prior, String child, Array rootRows)
			throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ROWID__", Types.BIGINT, 19, 0);
		result.addColumn("SEQ__", Types.INTEGER, 10, 0);
		if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
			return result;
		}
		Map<Object, Object> priorOf = new HashMap<Object, Object>();
		Map<Object, List<Object>> childrenOf = new HashMap<Object, List<Object>>();
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery("select _ROWID_, " + prior + ", " + child + " from " + table);
			while (rs.next()) {
				priorOf.put(rs.getObject(1), rs.getObject(2));
				if (!childrenOf.containsKey(rs.getObject(3))) {
					childrenOf.put(rs.getObject(3), new ArrayList<Object>());
				}
				childrenOf.get(rs.getObject(3)).add(rs.getObject(1));
			}
		} finally {
			stmt.close();
		}
		Object[] roots = (Object[]) rootRows.getArray();
		Set<Object> visited = new HashSet<Object>();
		Deque<Object> stack = new ArrayDeque<Object>();
		for (int i = roots.length - 1; i >= 0; i--) {
			stack.push(roots[i]);
		}
		while (!stack.isEmpty()) {
			Object row = stack.pop();
			if (visited.add(row)) {
				result.addRow(row, visited.size());
				List<Object> children = childrenOf.get(priorOf.get(row));
				for (int i = children == null || priorOf.get(row) == null ? -1 : children.size() - 1; i >= 0; i--) {
					stack.push(children.get(i));
				}
			}
		}
		return result;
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
