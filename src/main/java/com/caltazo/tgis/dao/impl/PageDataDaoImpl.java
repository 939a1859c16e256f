/*
 * Reads lookup lists from the code and department tables through the injected FrmJdbcTemplate and
 * returns them as plain maps. The three code-list methods and the suggestion method each run one
 * query. Each then copies every row map into a new HashMap with lower-cased keys, so callers read
 * 'text' and 'value' whatever case the row keys arrive in. getPicture runs caller-supplied SQL and
 * returns the first row's content column as a stream. getDicData bundles two raw lists under fixed
 * keys, and the template is the only state shared between calls.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.dao.PageDataDao;
import com.tmri.share.ora.FrmJdbcTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository
public class PageDataDaoImpl implements PageDataDao {

	
	/**
	 * Only getKKTypeList sends its SQL to this logger.
	 */
	Logger LOGGER = Logger.getLogger(PageDataDaoImpl.class);
	
	@Resource
	 protected FrmJdbcTemplate jdbcTemplate;
 

	@Override
	public List<HashMap> getKKTypeList() {
		// Code values '01' and '99' are excluded; getDicData's kklx query applies the same filter
		// but keeps the raw row maps.
		String sql = "select DMSM1 text,DMZ value  from FRM_CODE l where l.dmlb='1001' and l.dmz != '01' and l.dmz !='99'";	
		LOGGER.debug(sql);
		List list = jdbcTemplate.queryForList(sql);
		ArrayList<HashMap> lstTypes = new ArrayList<HashMap>();
		Iterator iterator;
		for(Object obj : list ){
			// The cast requires the template to return LinkedCaseInsensitiveMap rows, otherwise
			// ClassCastException is thrown here.
			LinkedCaseInsensitiveMap map =(LinkedCaseInsensitiveMap)obj;
			HashMap map2=new HashMap();
			 iterator = map.keySet().iterator();
			while(iterator.hasNext()){
			String key = String.valueOf(iterator.next());
			// Lower-casing turns an alias such as TEXT into the key 'text'; if two keys differ
			// only by case, the later one overwrites the earlier.
			map2.put(key.toLowerCase(),map.get(key)); 
			}
		lstTypes.add(map2);
		}
		return lstTypes;
	}

	@Override
	public List<HashMap> getRoadTypeList() {
		String sql = "select DMSM1 text,DMZ value from FRM_CODE l where l.dmlb='3115'";		
		List list = jdbcTemplate.queryForList(sql);
		ArrayList<HashMap> lstTypes = new ArrayList<HashMap>();
		Iterator iterator;
		for(Object obj : list ){
			LinkedCaseInsensitiveMap map =(LinkedCaseInsensitiveMap)obj;
			HashMap map2=new HashMap();
			 iterator = map.keySet().iterator();
			while(iterator.hasNext()){
			String key = String.valueOf(iterator.next());
			map2.put(key.toLowerCase(),map.get(key)); 
			}
		lstTypes.add(map2);
		}
		return lstTypes;
	}

	@Override
	public List<HashMap> getKKXZList() {
		String sql = "select DMSM1 text,DMZ value from FRM_CODE l WHERE XTLB=61 AND DMLB=1005";
		List list = jdbcTemplate.queryForList(sql);
		ArrayList<HashMap> lstTypes = new ArrayList<HashMap>();
		Iterator iterator;
		for(Object obj : list ){
			LinkedCaseInsensitiveMap map =(LinkedCaseInsensitiveMap)obj;
			HashMap map2=new HashMap();
			 iterator = map.keySet().iterator();
			while(iterator.hasNext()){
			String key = String.valueOf(iterator.next());
			map2.put(key.toLowerCase(),map.get(key)); 
			}
		lstTypes.add(map2);
		}
		return lstTypes;
	}

	
	@Override
	public List<HashMap> getAutoSuggestList(String tableName,String textFiled,String valueFiled,String inputValue,String filter,int limit){
		// Table, column names and filter are written into the statement text, and tableName is
		// wrapped in parentheses so it may also be a subquery; only the search text is bound.
		String sql = "select "+textFiled+" text,"+valueFiled+" value from ("+tableName+") WHERE 1=1 ";
		List<Object> args = new ArrayList<Object>();
		// Null or blank input adds no like clause; otherwise the value is wrapped as %input%, so
		// 'ab' matches 'xabz'.
		if(inputValue != null && !inputValue.trim().equals("")){
			sql += " and "+textFiled+" like ? ";
			args.add("%"+inputValue+"%");
		}
		if (filter != null){
			// filter is appended verbatim after WHERE 1=1, so it has to start with its own
			// connector such as 'and'.
			sql += " "+filter;
		}
		// rownum is compared with strict less-than, so limit 10 returns at most 9 rows and limit 1
		// or less returns none.
		sql = "select * from ("+sql+") where rownum<"+limit;
		System.out.println(sql);
		List list = jdbcTemplate.queryForList(sql, args.toArray());
		
		ArrayList<HashMap> lstTypes = new ArrayList<HashMap>();
		Iterator iterator;
		for(Object obj : list ){
			LinkedCaseInsensitiveMap map =(LinkedCaseInsensitiveMap)obj;
			HashMap map2=new HashMap();
			 iterator = map.keySet().iterator();
			while(iterator.hasNext()){
			String key = String.valueOf(iterator.next());
			map2.put(key.toLowerCase(),map.get(key)); 
			}
		lstTypes.add(map2);
		}
		return lstTypes;
	}

	@Override
	public InputStream getPicture(String sql) {
		
		
		// The statement runs as a callable statement, and only the first row's 'content' column is
		// read and buffered in memory.
		InputStream inputStream = jdbcTemplate.execute(sql, new CallableStatementCallback<InputStream>() {

			@Override
			public InputStream doInCallableStatement(CallableStatement stmt)
					throws SQLException, DataAccessException {
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {  
					 byte[] content = rs.getBytes("content"); //图片内容
				return content == null ? null : new ByteArrayInputStream(content);
				}
				// Null comes back when the query yields no row or when that row's content is null.
				return null;
			}} 
		); 
		
		return inputStream;
	}

	@Override
	public HashMap getDicData() {
		
		// These lists keep the template's row maps unchanged and are stored under 'glbm' and
		// 'kklx'.
		HashMap map = new HashMap();
		String glbmSql = "select glbm value,bmmc text from frm_department";		
		List<Map<String, Object>> glbmList = jdbcTemplate.queryForList(glbmSql);
 
		map.put("glbm", glbmList);
		 
		String kklxSql = "select dmz value,dmsm1 text from frm_code c  where c.dmlb = '1001' and c.dmz != '01'  and c.dmz != '99'";
		
		List<Map<String, Object>> kklxList = jdbcTemplate.queryForList(kklxSql);
 
		map.put("kklx", kklxList);
		return map;
	}
}
