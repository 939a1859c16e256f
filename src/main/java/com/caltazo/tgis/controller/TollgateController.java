/*
 * Serves two /kkgl endpoints backed by TollgateDaoImpl. One returns the record map for a single
 * kkbh. The other reads filter and paging parameters, asks the DAO for a DataGrid and writes the
 * grid's JSON form. Both print DAO failures and set HTTP 500.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.bean.DataGrid;
import com.caltazo.tgis.dao.impl.TollgateDaoImpl;
import com.caltazo.tgis.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/kkgl")
public class TollgateController {

    @Autowired
    private TollgateDaoImpl tollgateDao;

    @RequestMapping("/getTollgateInfo")
    public void getTollgateInfo(HttpServletRequest request, HttpServletResponse response) {
        String kkbh = request.getParameter("kkbh");
        try {
            // A null kkbh is passed to the DAO unchanged.
            HashMap map = tollgateDao.getTollgateInfo(kkbh);
            Utils.writeToResponse(response, map);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping("/getTollgates")
    public void getTollgates(HttpServletRequest request, HttpServletResponse response) {
        String attrFilter = request.getParameter("attrFilter");
        String spatialFilter = request.getParameter("spatialFilter");
        if (attrFilter != null) {
            try {
                // The value is decoded again as UTF-8 on top of the container's own parameter
                // decoding, and the raw value is kept if decoding fails. spatialFilter gets no
                // second decode.
                attrFilter = URLDecoder.decode(attrFilter, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // Paging is switched off only by the exact string false. Any other value, or no value,
        // keeps it on.
        boolean isNoPager = "false".equals(request.getParameter("isPager"));
        int pageIndex = 1;
        int pageSize = 15;
        String strPageIndex = request.getParameter("pageIndex");
        String strPageSize = request.getParameter("pageSize");
        // Empty strings keep the defaults of page 1 and 15 rows. Text that is not a number throws
        // NumberFormatException before the try block below.
        if (strPageIndex != null && !"".equals(strPageIndex)) {
            pageIndex = Integer.parseInt(strPageIndex);
            // Both values carry an offset of 10000, e.g. pageIndex=10002 becomes 2 and
            // pageSize=10020 becomes 20.
            pageIndex -= 10000;
        }
        if (strPageSize != null && !"".equals(strPageSize)) {
            pageSize = Integer.parseInt(strPageSize);
            pageSize -= 10000;
        }
        try {
            if (isNoPager) {
                // When paging is off, -1 is sent to the DAO in place of any index the client sent.
                // pageSize is still passed as parsed.
                pageIndex = -1;
            }
            DataGrid dataGrid = tollgateDao.getTollgates(attrFilter, spatialFilter, pageIndex, pageSize);
            Utils.writeToResponse(response, dataGrid.toDataGridJSON());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
