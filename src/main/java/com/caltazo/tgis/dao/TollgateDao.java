/*
 * Declares tollgate queries: details for one tollgate number, and grid results by code and
 * department.
 */
package com.caltazo.tgis.dao;

import com.caltazo.tgis.bean.DataGrid;

import java.util.HashMap;

public interface TollgateDao {
    public HashMap getTollgateInfo(String kkbh);

    public DataGrid getTollgates(String dmz, String department) throws Exception;

    /**
     * Paged variant of the two-argument query; page and limit pick which slice of the grid is
     * returned.
     */
    public DataGrid getTollgates(String dmz, String department, int page, int limit) throws Exception;

}
