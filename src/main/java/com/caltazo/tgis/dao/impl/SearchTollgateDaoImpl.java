/*
 * Loads the DEV_TOLLGATE rows whose column named by key equals value and turns each one into a
 * Tollgate by copying seven columns. The column name goes into the statement text while the value
 * is bound as a parameter, and the raw row list is printed to standard output before mapping.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.dao.SearchTollgateDao;
import com.caltazo.tgis.model.Tollgate;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository
public class SearchTollgateDaoImpl implements SearchTollgateDao {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<Tollgate> getTollgate(String key, String value) {
		
		ArrayList<Tollgate> lstTollgate = new ArrayList<Tollgate>();
		// key has to be a column name or expression of DEV_TOLLGATE, because it is placed into the
		// SQL text as-is.
		String sql = "select * from DEV_TOLLGATE t where " + key + "=?";
		List list = jdbcTemplate.queryForList(sql, value);
		LinkedCaseInsensitiveMap map;
		System.out.println("=====xj=====");
		System.out.println(list);
		System.out.println("=====end=====");
		for(Object obj : list ){
			map = (LinkedCaseInsensitiveMap)obj;
			Tollgate tollgate = new Tollgate();
			// Upper-case lookups work because the row map ignores case; each cast requires the
			// column to come back as a String or null, otherwise ClassCastException is thrown.
			tollgate.setKKBH((String) map.get("KKBH"));
			tollgate.setKKMC((String) map.get("KKMC"));
			tollgate.setKKJC((String) map.get("KKJC"));
			tollgate.setKKLX((String) map.get("KKLX"));
			tollgate.setLDLX((String) map.get("LDLX"));
			tollgate.setKKJD((String) map.get("KKJD"));
			tollgate.setKKWD((String) map.get("KKWD"));
			lstTollgate.add(tollgate);
		
		}
	
		
		return lstTollgate;
	}

	

}
