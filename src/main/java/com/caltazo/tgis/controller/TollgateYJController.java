/*
 * Offers the same pair of /kkgl lookups as the plain tollgate controller, a single record by kkbh
 * and a filtered, paged DataGrid, but backed by TollgateYJDaoImpl. Results go out through
 * Utils.writeToResponse, and failures are only printed without setting any error status.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.bean.DataGrid;
import com.caltazo.tgis.dao.impl.TollgateYJDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/kkgl")
public class TollgateYJController {

    @Autowired
    private TollgateYJDaoImpl tollgateDao;

    @RequestMapping("/getTollgateYJInfo")
    public void getTollgateYJInfo(HttpServletRequest request, HttpServletResponse response) {
        String kkbh = request.getParameter("kkbh");
        try {
            HashMap map = tollgateDao.getTollgateInfo(kkbh);
            Utils.writeToResponse(response, map);
        } catch (Exception e) {
            // The exception is printed and no status is set, so the client gets an empty body.
            e.printStackTrace();
        }
    }

    @RequestMapping("/getTollgatesYJ")
    public void getTollgates(HttpServletRequest request, HttpServletResponse response) {
        String attrFilter = request.getParameter("attrFilter");
        String spatialFilter = request.getParameter("spatialFilter");
        int pageIndex = 1;
        int pageSize = 15;
        String strPageIndex = request.getParameter("pageIndex");
        String strPageSize = request.getParameter("pageSize");
        // Only null is checked here. An empty pageIndex or pageSize reaches parseInt and throws
        // NumberFormatException.
        if (strPageIndex != null) {
            pageIndex = Integer.parseInt(strPageIndex);
            // The 10000 offset is removed, e.g. 10001 gives page 1. This endpoint has no isPager
            // switch and does not decode attrFilter a second time.
            pageIndex -= 10000;
        }
        if (strPageSize != null) {
            pageSize = Integer.parseInt(strPageSize);
            pageSize -= 10000;
        }
        try {
            DataGrid dataGrid = tollgateDao.getTollgates(attrFilter, spatialFilter, pageIndex, pageSize);
            Utils.writeToResponse(response, dataGrid.toDataGridJSON());
        } catch (Exception e) {
            // Unlike the sibling endpoint in TollgateController, no 500 status is set here; the
            // error is only printed.
            e.printStackTrace();
        }
    }

}
