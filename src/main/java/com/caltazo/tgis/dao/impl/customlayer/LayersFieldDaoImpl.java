/*
 * Reads and edits layer field definitions in epgis_layers_field. When a layer has no stored
 * definitions, its fields are read from the column metadata of its backing table. Type ids and
 * type names are converted through EPGIS_LAYERS_FIELD_TYPES, loaded once into a static list.
 * LayersDaoImpl looks this bean up by its explicit name to get the next field ID.
 */
package com.caltazo.tgis.dao.impl.customlayer;

import com.caltazo.tgis.bean.customlayer.CustomLayerField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("LayersFieldDaoImpl")
public class LayersFieldDaoImpl {
	private static final String LAYERS_FIELD_TABLE_NAME = "epgis_layers_field";

	/**
	 * Shared by all instances and filled only by getAllFieldsTypes. getFieldTypeName and
	 * getFieldType call size() on it, so it must be loaded first or they throw
	 * NullPointerException.
	 */
	public static List FIELD_TYPES = null;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Stored rows are mapped onto CustomLayerField by property name. When none exist, the fields
	 * come from the layer's table metadata, and an empty list is returned if the layer row or its
	 * table name is missing.
	 */
	public List getFields(String layerId) {
		String sql = "select * from epgis_layers_field where layerid=?";
		List list = jdbcTemplate.query(sql,new BeanPropertyRowMapper<CustomLayerField>(CustomLayerField.class),layerId);
		int size = list.size();
		if(size ==0){
			String layerNameSql = "select tablename from epgis_layers where id=?";
			List<String> tableNames = jdbcTemplate.queryForList(layerNameSql, String.class, layerId);
			String tableName = tableNames.isEmpty() ? null : tableNames.get(0);
			if(tableName != null){
				return getFieldsFromSql("select * from "+tableName);
			}else{
				return new ArrayList();
			}
		}else{
			return list;
		}
	}
	
	public int getMaxId() {
		return getMaxValue("ID", null);
	}
	
	/**
	 * Next sort order within one layer; layerId is quoted and compared as text.
	 */
	public int getMaxOrder(int layerId) {
		return getMaxValue("SORTORDER", " AND layerid='" + layerId + "' ");
	}
	
	/**
	 * max+1 with nvl, so an empty table or an empty layer starts at 1; the filter must begin with
	 * AND.
	 */
	private int getMaxValue(String col, String filter){
		String sql = "select nvl(max(" + col + "),0)+1 maxv from epgis_layers_field where 1=1 ";
		if (filter != null){
			sql = sql + filter;
		}
		int id = this.jdbcTemplate.queryForInt(sql);
		return id;
	}

	public boolean addField(CustomLayerField field) {
		boolean b = false;
		
		return b;
	}

	/**
	 * Builds the SET list from whichever of CNAME and ENAME are non-null, both bound as
	 * parameters. With neither set, true is returned without a query.
	 */
	public boolean editField(CustomLayerField field) {
		String sql = "update epgis_layers_field set ";
		ArrayList<String> sets=new ArrayList<String>();
		ArrayList<Object> args=new ArrayList<Object>();
		if(field.getCname()!=null){ sets.add("CNAME=?"); args.add(field.getCname()); }
		if(field.getEname()!=null){ sets.add("ENAME=?"); args.add(field.getEname()); }
		
		String sqlSeters = "";
		int size = sets.size();
		for(int i=0;i<size;i++){
			if(i==size-1){
				sqlSeters+=sets.get(i);
			}else{
				sqlSeters+=sets.get(i)+",";
			}
		}
		if("".equals(sqlSeters))return true;
		sql+=sqlSeters+" where ID="+field.getId();
		int effectRows = this.jdbcTemplate.update(sql, args.toArray());
		if(effectRows != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Executes the statement on a connection taken straight from the data source, outside
	 * JdbcTemplate, and reads only its metadata. Each column gives one field whose ename and cname
	 * are both the column name. On SQLException the error is printed and the fields collected so
	 * far are returned; the connection is closed in every case.
	 */
	public List getFieldsFromSql(String sql){
		List list = new ArrayList();
		Connection conn = null;
		try {
			conn = this.jdbcTemplate.getDataSource().getConnection();
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			ResultSetMetaData rsmd = pstmt.getMetaData();
			// JDBC column indexes are 1-based, so the loop runs from 1 to the column count
			// inclusive.
			for(int i =1;i<rsmd.getColumnCount()+1;i++){
				CustomLayerField field = new CustomLayerField();
				field.setEname(rsmd.getColumnName(i));
				field.setCname(rsmd.getColumnName(i));
				field.setFieldtype(rsmd.getColumnTypeName(i));
				list.add(field);
			}
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Linear scan by ID; an unknown id prints a message and falls back to "VARCHAR2".
	 */
	public String getFieldTypeName(int fieldType){
		for(int i=0;i<FIELD_TYPES.size();i++){
			LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) FIELD_TYPES.get(i);
			int id = Integer.parseInt(String.valueOf(map.get("ID")));
			if(id==fieldType){
				return String.valueOf(map.get("ENAME"));
			}
		}
		System.out.println("没有找到数据类型："+fieldType);
		return "VARCHAR2";
	}
	
	/**
	 * Names match case-insensitively; an unknown name prints a message and falls back to
	 * java.sql.Types.VARCHAR.
	 */
	public int getFieldType(String fieldTypeName){
		for(int i=0;i<FIELD_TYPES.size();i++){
			LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) FIELD_TYPES.get(i);
			String ename = String.valueOf(map.get("ENAME"));
			if(ename.equalsIgnoreCase(fieldTypeName)){
				return Integer.parseInt(String.valueOf(map.get("ID")));
			}
		}
		System.out.println("没有找到数据类型："+fieldTypeName);
		return Types.VARCHAR;
	}

	/**
	 * Loaded on the first call only; later calls return the same list, so rows added to the table
	 * afterwards are not seen.
	 */
	public List getAllFieldsTypes() {
		if(FIELD_TYPES == null){
			String sql = "SELECT * FROM EPGIS_LAYERS_FIELD_TYPES";
			FIELD_TYPES = this.jdbcTemplate.queryForList(sql);
		}
		return FIELD_TYPES;
	}
}
