/*
 * Serves one page of table rows plus a total count, taken either from an in-memory list or from an
 * SQL query run through a JdbcTemplate. A non-null sql selects the query path in every method.
 * getRecords and getAllRecordCount each fill a cached field on first use. toDataGridJSON calls
 * both and hands a map with "total" and "rows" to Utils.toJSONString.
 */
package com.caltazo.tgis.bean;

import com.caltazo.tgis.utils.SpringContextUtil;
import com.caltazo.tgis.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class DataGrid {
	private JdbcTemplate jdbcTemplate;
	private String sql = null;
	/**
	 * Page numbers start at 1, and -1 means no paging. The single-list constructor keeps -1, while
	 * the single-sql constructor starts at page 1 with 15 rows.
	 */
	private int pageIndex = -1;
	private int pageSize = 15;
	/**
	 * -1 means not yet counted, and setAllRecordCount can preset the count so no count query runs.
	 */
	private int allRecordCount = -1;
	
	public void setAllRecordCount(int allRecordCount) {
		this.allRecordCount = allRecordCount;
	}

	private List records = null;
	
	public DataGrid(List records){
		this.records = records;
	}
	
	public DataGrid(List records, int pageIndex, int pageSize){
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.records = records;
	}
	
	public DataGrid(String sql){
		this(SpringContextUtil.getJdbcTemplate(), sql, 1, 15);
	}
	
	public DataGrid(String sql, int pageIndex, int pageSize){
		this(SpringContextUtil.getJdbcTemplate(), sql, pageIndex, pageSize);
	}
	
	public DataGrid(JdbcTemplate jdbcTemplate, String sql, int pageIndex, int pageSize){
		this.jdbcTemplate = jdbcTemplate;
		this.sql = sql;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getAllRecordCount(){
		if(this.allRecordCount==-1){
			if(this.sql!=null){
				// Wrapping the query as a subquery makes the count cover every matching row, not
				// one page.
				String totalCountSql = new StringBuilder("select count(*) from (").append(this.sql).append(")").toString(); 
				this.allRecordCount = this.jdbcTemplate.queryForInt(totalCountSql);
			}
			else {
				this.allRecordCount = records.size();
			}
		}
		return this.allRecordCount;
	}
	
	public List getRecords(){
		boolean isPage = this.pageIndex!=-1;
		if(this.sql!=null){
			// Rows are fetched once and cached, so later changes to sql, pageIndex or pageSize do
			// not query again.
			if(this.records==null){
				if(isPage==true){
					// Oracle rownum paging
					String pageSql = new StringBuilder("select * from(select rownum r,t.* from(").append(this.sql).append(")t) where r>").append((this.pageIndex-1)*this.pageSize).append(" and r<=").append(this.pageIndex*this.pageSize).toString();
					this.records = jdbcTemplate.queryForList(pageSql);
				}
				else {
					this.records = jdbcTemplate.queryForList(this.sql);
				}
			}
		}
		else {
			if(isPage==true){
				int fromIndex = (this.pageIndex-1)*this.pageSize;
				int toIndex = this.pageIndex*this.pageSize;
				int size = this.getAllRecordCount();
				// Clamping keeps subList in range: with 40 records and size 15, page 3 gives
				// 30..40 and page 5 gives 40..40, an empty list.
				if(toIndex>size){
					toIndex = size;
				}
				if(fromIndex>toIndex){
					fromIndex = toIndex;
				}
				return records.subList(fromIndex, toIndex);
			}
		}
		return records;
	}
	
	public String toDataGridJSON(){
		HashMap map = new HashMap();
		if(this.sql!=null){
			map.put("total", getAllRecordCount());
		}
		else {
			// In list mode the total is the full list size, not the length of the page.
			map.put("total", records.size());
		}
		map.put("rows", getRecords());
		return Utils.toJSONString(map);
	}
}
