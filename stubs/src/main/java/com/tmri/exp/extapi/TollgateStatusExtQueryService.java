package com.tmri.exp.extapi;

import com.tmri.share.bus.bean.DevTollgate;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the traffic platform's tollgate status query service: tollgates from DEV_TOLLGATE,
 * their latest pass time (GCSJ) and latest upload time (SCSJ) from TFC_PASS. A null or empty
 * filter means any.
 */
public class TollgateStatusExtQueryService {

	private static final String SELECT = "select t.kkbh, to_char(max(p.gcsj), 'yyyy-mm-dd hh24:mi:ss') zxgcsj,"
			+ " to_char(max(p.scsj), 'yyyy-mm-dd hh24:mi:ss') zxsjscsj, null kkgzzt"
			+ " from dev_tollgate t left join tfc_pass p on p.kkbh = t.kkbh";

	private JdbcTemplate jdbcTemplate;

	public TollgateStatusExtQueryService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<DevTollgate> getTollgatesForAlarm(String glbm) {
		QueryBuilder query = new QueryBuilder("select kkbh, kkmc from dev_tollgate").where("glbm=?", glbm);
		query.sql.append(" order by kkbh");
		return jdbcTemplate.query(query.sql.toString(), query.args(), new FieldRowMapper<DevTollgate>(DevTollgate.class));
	}

	public TollgateStatus getTollgateStatus(String kkbh) {
		List<TollgateStatus> list = query(new QueryBuilder(SELECT).where("t.kkbh=?", kkbh));
		return list.isEmpty() ? null : list.get(0);
	}

	public List<TollgateStatus> getTollgateStatus(String[] kklx, String glbm, String[] dllx, String xzqh, String dldm,
			String kkmc, String[] kkxz, String sfjblj, String sfjbcs, String sfjbsp, String sfjbwfzp) {
		return query(new QueryBuilder(SELECT).in("t.kklx", kklx).where("t.glbm=?", glbm).in("t.dllx", dllx)
				.where("t.xzqh=?", xzqh).where("t.dldm=?", dldm)
				.where("t.kkmc like '%' || ? || '%'", kkmc).in("t.kkxz", kkxz).where("t.sfjblj=?", sfjblj)
				.where("t.sfjbcs=?", sfjbcs).where("t.sfjbsp=?", sfjbsp).where("t.sfjbwfzp=?", sfjbwfzp));
	}

	private List<TollgateStatus> query(QueryBuilder query) {
		query.sql.append(" group by t.kkbh order by t.kkbh");
		return jdbcTemplate.query(query.sql.toString(), query.args(),
				new FieldRowMapper<TollgateStatus>(TollgateStatus.class));
	}

	public static class TollgateStatus {
		private String kkbh;
		private String zxgcsj;
		private String zxsjscsj;
		private String kkgzzt;

		public String getKkbh() {
			return kkbh;
		}

		public String getZxgcsj() {
			return zxgcsj;
		}

		public String getZxsjscsj() {
			return zxsjscsj;
		}

		public String getKkgzzt() {
			return kkgzzt;
		}

		public void setKkgzzt(String kkgzzt) {
			this.kkgzzt = kkgzzt;
		}
	}
}
