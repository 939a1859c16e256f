/*
 * Read-only lookups of epgis_layers rows by flag column: layer control, spatial query or around
 * query, each returned as a list of column maps.
 */
package com.caltazo.tgis.dao.impl.customlayer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LayersAPIDaoImpl {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Only rows whose flag equals 1 are returned; any other value, including null, is excluded.
	 */
	public List getLayerControlList(){
		String sql = "select * from epgis_layers where LAYERCONTROLTYPE=1";
		return jdbcTemplate.queryForList(sql);
	}
	
	public List getSpatialQueryLayerList(){
		String sql = "select * from epgis_layers where SPATIALQUERYTYPE=1";
		return jdbcTemplate.queryForList(sql);
	}
	
	public List getAroundQueryLayerList(){
		String sql = "select * from epgis_layers where AROUNDQUERYTYPE=1";
		return jdbcTemplate.queryForList(sql);
	}
}
