package com.tmri.exp.extapi;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the traffic platform's vehicle pass query service: the passes of one vehicle from
 * TFC_PASS in pass-time order. A null or empty filter means any.
 */
public class PassExtQueryService {

	private JdbcTemplate jdbcTemplate;

	public PassExtQueryService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * kssj and jssj are "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; x and y are not used by the map
	 * service, which passes null.
	 */
	public List getVehtracks(String hpzl, String hphm, String kssj, String jssj, String x, String y) {
		QueryBuilder query = new QueryBuilder("select gcxh, kkbh, hphm, to_char(gcsj, 'yyyy-mm-dd hh24:mi:ss') gcsj"
				+ " from tfc_pass").where("hpzl=?", hpzl).where("hphm=?", hphm)
				.where("gcsj>=cast(? as timestamp)", kssj).where("gcsj<=cast(? as timestamp)", jssj);
		query.sql.append(" order by gcsj");
		return jdbcTemplate.query(query.sql.toString(), query.args(), new FieldRowMapper<TfcPass>(TfcPass.class));
	}

	public static class TfcPass {
		private String gcxh;
		private String kkbh;
		private String hphm;
		private String gcsj;

		public String getGcxh() {
			return gcxh;
		}

		public String getKkbh() {
			return kkbh;
		}

		public String getHphm() {
			return hphm;
		}

		public String getGcsj() {
			return gcsj;
		}
	}
}
