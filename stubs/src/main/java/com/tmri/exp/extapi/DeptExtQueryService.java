package com.tmri.exp.extapi;

import com.tmri.share.frm.bean.Code;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the traffic platform's department query service. The first six digits of a
 * department code (GLBM) are its district code; the districts of a department are the FRM_CODE
 * rows of code list 1003 (districts) that lie below that district (same code with its trailing "00" pairs cut),
 * or, for a county-level department, its own district.
 */
public class DeptExtQueryService {

	private JdbcTemplate jdbcTemplate;

	public DeptExtQueryService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<Code> getDistrict(String glbm) {
		if (glbm == null || glbm.length() < 6) {
			return new ArrayList<Code>();
		}
		String district = glbm.substring(0, 6);
		String prefix = district;
		while (prefix.endsWith("00")) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		if (prefix.equals(district)) {
			// a county-level department: its own district is its list
			return jdbcTemplate.query("select dmz, dmsm1 from frm_code where dmlb='1003' and dmz=?",
					new Object[] { district }, new FieldRowMapper<Code>(Code.class));
		}
		return jdbcTemplate.query("select dmz, dmsm1 from frm_code where dmlb='1003' and dmz like ? and dmz<>?"
				+ " order by dmz", new Object[] { prefix + "%", district }, new FieldRowMapper<Code>(Code.class));
	}
}
