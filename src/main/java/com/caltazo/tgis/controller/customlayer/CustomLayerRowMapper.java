/*
 * Maps one row of a layer query into a CustomLayer by reading columns by name, for use with Spring
 * JDBC's RowMapper callback.
 */
package com.caltazo.tgis.controller.customlayer;

import com.caltazo.tgis.bean.customlayer.CustomLayer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomLayerRowMapper implements RowMapper {

    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomLayer layer = new CustomLayer();
        layer.setId(rs.getInt("ID"));
        layer.setPid(rs.getInt("PID"));
        layer.setName(rs.getString("NAME"));
        // getInt would read SQL NULL as 0, so for a null STORETYPE the setter is skipped and the
        // bean keeps its own default.
        if (rs.getObject("STORETYPE") != null) {
            layer.setStoreType(rs.getInt("STORETYPE"));
        }
        // These columns use getInt directly, so a NULL in any of them becomes 0.
        layer.setLayerControlType(rs.getInt("LAYERCONTROLTYPE"));
        layer.setSpatialQueryType(rs.getInt("SPATIALQUERYTYPE"));
        layer.setAroundQueryType(rs.getInt("AROUNDQUERYTYPE"));
        layer.setSortOrder(rs.getInt("SORTORDER"));
        return layer;
    }
}
