/*
 * Declares one lookup that builds map-layer rows from an HTTP request.
 */
package com.caltazo.tgis.dao;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MISTableLayerDao {

    public List getLayerDatas(HttpServletRequest request);

}
