package com.tmri.exp.extapi;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the traffic platform's vehicle alarm query service: alarms from the table
 * EXT_VEH_ALARM of the stand-in database, newest first. A null or empty filter means any.
 */
public class AlarmExtQueryService {

	private static final String TIME = "'yyyy-mm-dd hh24:mi:ss'";

	private static final String SELECT = "select yjxh, kkbh, kkmc, bklx, bklxmc, hpzlmc, hphm, hpys, fxlx, fxbm,"
			+ " glbm, glbmmc, clsd, cdh, qszt, qsr, fkzt, fkr, ljzt, to_char(yjsj, " + TIME + ") yjsj,"
			+ " to_char(gcsj, " + TIME + ") gcsj, to_char(qssj, " + TIME + ") qssj, to_char(fksj, " + TIME
			+ ") fksj, to_char(xtsj, " + TIME + ") xtsj from ext_veh_alarm";

	private JdbcTemplate jdbcTemplate;

	public AlarmExtQueryService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public String getSysdate() {
		return jdbcTemplate.queryForObject("select to_char(sysdate, " + TIME + ") from dual", String.class);
	}

	/**
	 * Alarms raised since kssj.
	 */
	public List getAlarmList(String[] kkbh, String xzqh, String[] bklx, String kssj, String hpzl, String hphm) {
		return getAlarmList(kkbh, xzqh, bklx, kssj, null, hpzl, hphm, null, null);
	}

	public List getAlarmList(String[] kkbh, String xzqh, String[] bklx, String kssj, String jssj, String hpzl,
			String hphm, String qszt, String fkzt) {
		QueryBuilder query = new QueryBuilder(SELECT).in("kkbh", kkbh).in("bklx", bklx).where("xzqh=?", xzqh)
				.where("yjsj>=to_date(?, " + TIME + ")", kssj).where("yjsj<=to_date(?, " + TIME + ")", jssj)
				.where("hpzl=?", hpzl).where("hphm=?", hphm).where("qszt=?", qszt).where("fkzt=?", fkzt);
		query.sql.append(" order by yjsj desc");
		return jdbcTemplate.query(query.sql.toString(), query.args(), new FieldRowMapper<Alarm>(Alarm.class));
	}

	public List getAlarmQyeryDetail(String kkbh, String xzqh, String[] bklx, String kssj, String jssj, String hpzl,
			String hphm, String qszt, String fkzt) {
		String[] tollgates = kkbh == null || "".equals(kkbh) ? null : new String[] { kkbh };
		return getAlarmList(tollgates, xzqh, bklx, kssj, jssj, hpzl, hphm, qszt, fkzt);
	}

	public static class Alarm {
		private String yjxh, kkbh, kkmc, bklx, bklxmc, hpzlmc, hphm, yjsj, fxlx, fxbm, glbm, glbmmc, gcsj, hpys, clsd,
				qszt, qsr, qssj, fkzt, fkr, fksj, ljzt, cdh, xtsj;

		public String getYjxh() {
			return yjxh;
		}

		public String getKkbh() {
			return kkbh;
		}

		public String getKkmc() {
			return kkmc;
		}

		public String getBklx() {
			return bklx;
		}

		public String getBklxmc() {
			return bklxmc;
		}

		public String getHpzlmc() {
			return hpzlmc;
		}

		public String getHphm() {
			return hphm;
		}

		public String getYjsj() {
			return yjsj;
		}

		public String getFxlx() {
			return fxlx;
		}

		public String getFxbm() {
			return fxbm;
		}

		public String getGlbm() {
			return glbm;
		}

		public String getGlbmmc() {
			return glbmmc;
		}

		public String getGcsj() {
			return gcsj;
		}

		public String getHpys() {
			return hpys;
		}

		public String getClsd() {
			return clsd;
		}

		public String getQszt() {
			return qszt;
		}

		public String getQsr() {
			return qsr;
		}

		public String getQssj() {
			return qssj;
		}

		public String getFkzt() {
			return fkzt;
		}

		public String getFkr() {
			return fkr;
		}

		public String getFksj() {
			return fksj;
		}

		public String getLjzt() {
			return ljzt;
		}

		public String getCdh() {
			return cdh;
		}

		public String getXtsj() {
			return xtsj;
		}
	}
}
