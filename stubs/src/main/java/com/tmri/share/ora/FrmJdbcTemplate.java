package com.tmri.share.ora;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the traffic platform's Oracle JdbcTemplate: a plain JdbcTemplate.
 */
public class FrmJdbcTemplate extends JdbcTemplate {

	public FrmJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}
}
