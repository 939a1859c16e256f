package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Stand-in for an Oracle server: a data source over H2 in Oracle mode. Before a statement runs,
 * each Oracle hierarchical query "SELECT cols FROM table [alias] [WHERE w] START WITH s CONNECT BY
 * PRIOR a = b" is rewritten into a join with the function STANDIN_CONNECT_BY, which walks the same
 * rows in the same order; the caller binds its parameters in the order of its own SQL text.
 */
public class OracleStandInDataSource extends DriverManagerDataSource {

	private static final Pattern CONNECT_BY = Pattern.compile(
			"(?is)\\bstart\\s+with\\s+(.+?)\\s+connect\\s+by\\s+prior\\s+([\\w.]+)\\s*=\\s*([\\w.]+)");

	private static final Pattern HEAD = Pattern.compile(
			"(?is)\\s*select\\s+(.+?)\\s+from\\s+([\\w.]+)(?:\\s+(?!where\\b)(\\w+))?\\s*(?:where\\s+(.+?))?\\s*");

	@Override
	protected Connection getConnectionFromDriver(Properties props) throws SQLException {
		final Connection connection = super.getConnectionFromDriver(props);
		return (Connection) wrap(Connection.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("createStatement")) {
					return wrapStatement((Statement) call(connection, method, args), Statement.class, null);
				}
				if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args[0] instanceof String) {
					Object[] rewritten = rewrite((String) args[0]);
					args[0] = rewritten[0];
					Object statement = call(connection, method, args);
					if (rewritten[1] == null) {
						return statement;
					}
					Class<?> type = name.equals("prepareCall") ? java.sql.CallableStatement.class
							: PreparedStatement.class;
					return wrapStatement((Statement) statement, type, (int[]) rewritten[1]);
				}
				return call(connection, method, args);
			}
		});
	}

	private static Object wrapStatement(final Statement statement, Class<?> type, final int[] parameterMap) {
		return wrap(type, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Class<?>[] types = method.getParameterTypes();
				if (args != null && types[0] == String.class && (method.getName().startsWith("execute")
						|| method.getName().equals("addBatch"))) {
					args[0] = rewrite((String) args[0])[0];
				} else if (parameterMap != null && args != null && types[0] == int.class
						&& method.getName().startsWith("set") && (Integer) args[0] <= parameterMap.length) {
					args[0] = parameterMap[(Integer) args[0] - 1];
				}
				return call(statement, method, args);
			}
		});
	}

	private static Object wrap(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/**
	 * Returns the H2 text and, for each parameter of the given text (1-based order), its index in
	 * the H2 text; the map is null when the text holds no hierarchical query.
	 */
	static Object[] rewrite(String sql) {
		Matcher m = CONNECT_BY.matcher(sql);
		if (!m.find()) {
			return new Object[] { sql, null };
		}
		int begin = enclosingStart(sql, m.start());
		Matcher head = HEAD.matcher(sql.substring(begin, m.start()));
		if (!head.matches()) {
			throw new IllegalArgumentException("Hierarchical query not understood: " + sql);
		}
		String table = head.group(2);
		String alias = head.group(3) == null ? table.substring(table.lastIndexOf('.') + 1) : head.group(3);
		String where = head.group(4);
		String start = m.group(1);
		String hierarchy = "SELECT " + head.group(1) + " FROM " + table + " " + alias + " JOIN STANDIN_CONNECT_BY('"
				+ table + "', '" + column(m.group(2)) + "', '" + column(m.group(3)) + "', ARRAY(SELECT " + alias
				+ "._ROWID_ FROM " + table + " " + alias + " WHERE " + start + ")) H__ ON " + alias
				+ "._ROWID_ = H__.ROWID__" + (where == null ? "" : " WHERE " + where) + " ORDER BY H__.SEQ__";
		// the START WITH parameters now come before those of the WHERE clause
		int before = count(sql.substring(0, begin));
		int w = where == null ? 0 : count(where);
		int s = count(start);
		int[] map = new int[count(sql)];
		for (int i = 0; i < map.length; i++) {
			boolean inWhere = i >= before && i < before + w;
			boolean inStart = i >= before + w && i < before + w + s;
			map[i] = (inWhere ? i + s : inStart ? i - w : i) + 1;
		}
		return new Object[] { sql.substring(0, begin) + hierarchy + sql.substring(m.end()), map };
	}

	private static int enclosingStart(String sql, int from) {
		int depth = 0;
		for (int i = from - 1; i >= 0; i--) {
			char c = sql.charAt(i);
			if (c == ')') {
				depth++;
			} else if (c == '(' && depth-- == 0) {
				return i + 1;
			}
		}
		return 0;
	}

	private static String column(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static int count(String text) {
		int n = 0;
		for (char c : text.toCharArray()) {
			n += c == '?' ? 1 : 0;
		}
		return n;
	}
}
