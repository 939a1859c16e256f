/*
 * Exposes two /gjfx endpoints backed by VehicleAnalysisDao, each writing its result as uncached
 * UTF-8 text through the response writer. One triggers writeInRoadTollgatesPassTimes and returns
 * true or false. The other gathers the kkbh, pass_time, txfx, ycsj and dldm parameters, then
 * returns the DAO's forecast string unchanged.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.dao.VehicleAnalysisDao;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/gjfx")
public class VehicleAnalysisController {

    @Autowired
    private VehicleAnalysisDao vehicleAnalysisDao;

    @RequestMapping("/writeInRoadTollgatesPassTimes")
    public void writeInRoadTollgatesPassTimes(HttpServletRequest request, HttpServletResponse response) {
        PrintWriter out = null;
        // The header and content type are set before getWriter is called, because the writer's
        // charset is fixed when it is first obtained.
        response.setHeader("Cache-Control", "no-cache");
        response.setContentType("text/html; charset=UTF-8");
        // The DAO call sits outside the try, so an exception from it propagates to Spring instead
        // of being printed.
        boolean result = vehicleAnalysisDao.writeInRoadTollgatesPassTimes();
        try {
            out = response.getWriter();
            // The body is the literal text true or false.
            out.write(Boolean.toString(result));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                // Closing the writer in finally ends the response even when the write failed.
                out.close();
            }
        }
    }

    @RequestMapping("/getVehicleDriveRouteForecast")
    public void getVehicleDriveRouteForecast(HttpServletRequest request, HttpServletResponse response) {
        PrintWriter out = null;
        response.setHeader("Cache-Control", "no-cache");
        response.setContentType("text/html; charset=utf-8");
        String curKKBH = request.getParameter("kkbh");
        String passTime = request.getParameter("pass_time");
        String txfx = request.getParameter("txfx");
        String txfxUTF8 = "";
        try {
            // A missing txfx makes decode throw NullPointerException, which this catch does not
            // handle. A decode failure leaves txfxUTF8 as the empty string.
            txfxUTF8 = URLDecoder.decode(txfx, "utf-8");
            System.out.println("utf-8 编码：" + txfxUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String ycsjStr = request.getParameter("ycsj");
        String dldm = request.getParameter("dldm");
        // ycsj is required: a missing or non-numeric value throws NumberFormatException here,
        // before the DAO is called.
        int ycsj = Integer.parseInt(ycsjStr);
        // When dldm is absent, the fixed value S203 is sent instead.
        String dldm1 = dldm == null ? "S203" : dldm;
        String forecastResult = vehicleAnalysisDao.getVehicleDriveRouteForecast(curKKBH, passTime, txfxUTF8, ycsj,
                dldm1);
        try {
            out = response.getWriter();
            // If the DAO returns null, write throws NullPointerException, which the catch below
            // prints.
            out.write(forecastResult);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

}
