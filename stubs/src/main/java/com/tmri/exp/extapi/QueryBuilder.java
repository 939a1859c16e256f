package com.tmri.exp.extapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the traffic platform stand-in: a query text with its bound values; a null or empty
 * filter value adds no condition.
 */
class QueryBuilder {
	final StringBuilder sql;
	final List<Object> args = new ArrayList<Object>();

	QueryBuilder(String select) {
		sql = new StringBuilder(select).append(" where 1=1");
	}

	QueryBuilder where(String condition, String value) {
		if (value != null && !"".equals(value)) {
			sql.append(" and ").append(condition);
			args.add(value);
		}
		return this;
	}

	QueryBuilder in(String column, String[] values) {
		if (values != null && values.length > 0) {
			sql.append(" and ").append(column).append(" in (");
			for (int i = 0; i < values.length; i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(values[i]);
			}
			sql.append(")");
		}
		return this;
	}

	Object[] args() {
		return args.toArray();
	}
}
