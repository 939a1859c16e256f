/*
 * Declares one search returning tollgates for a department and query field.
 */
package com.caltazo.tgis.dao;

import com.caltazo.tgis.model.Tollgate;

import java.util.List;

public interface SearchTollgateDao {

    public List<Tollgate> getTollgate(String department,String queryField);

}
