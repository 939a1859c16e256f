package com.tmri.exp.extapi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Part of the traffic platform stand-in: fills each String field of a bean from the column of
 * the same name.
 */
public class FieldRowMapper<T> implements RowMapper<T> {
	private final Class<T> type;

	public FieldRowMapper(Class<T> type) {
		this.type = type;
	}

	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		try {
			T bean = type.newInstance();
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
						&& rs.findColumn(field.getName()) > 0) {
					field.setAccessible(true);
					field.set(bean, rs.getString(field.getName()));
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
