/*
 * Declares read-only lookups for page data: code lists for tollgate types, road types and a third
 * list, type-ahead suggestions, a tollgate picture stream by number, and dictionary data.
 */
package com.caltazo.tgis.dao;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public interface PageDataDao {

    public List<HashMap> getKKTypeList();

    public List<HashMap>  getRoadTypeList();

    public List<HashMap>  getKKXZList();

    /**
     * The count argument caps how many suggestions are returned for the keyword under the given
     * filters.
     */
    public List<HashMap> getAutoSuggestList(String queryType, String keyword, String department, String roadName, String tollgateType, int count);

    public InputStream getPicture(String kkbh);

    public HashMap getDicData();
}
