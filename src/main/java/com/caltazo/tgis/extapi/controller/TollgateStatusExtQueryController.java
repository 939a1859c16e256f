/*
 * Serves a tollgate working-state query over HTTP: it reads filter and paging parameters, fetches
 * status records from TollgateStatusExtQueryService either for one tollgate number or by filters,
 * and rates each record's freshness with getKKGZZT. It then loads the matching tollgate records
 * through TollgateDaoImpl with a KKBH filter, copies the status fields onto them, and writes a
 * JSON map holding the total, one page of rows and a count per state. escapeLiteral doubles quotes
 * in the numbers placed into that filter.
 */
package com.caltazo.tgis.extapi.controller;

import com.caltazo.tgis.dao.impl.TollgateDaoImpl;
import com.caltazo.tgis.utils.DateFormatUtil;
import com.caltazo.tgis.utils.Utils;
import com.tmri.exp.extapi.TollgateStatusExtQueryService;
import com.tmri.exp.extapi.TollgateStatusExtQueryService.TollgateStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/extapi")
public class TollgateStatusExtQueryController {
    /**
     * Instance logger, used for the no-data case and for any exception caught in the handler.
     */
    Logger LOGGER = Logger.getLogger(TollgateStatusExtQueryController.class
            .getName());
    @Resource
    private TollgateStatusExtQueryService tollgateStatusExtQueryService;

    @Autowired
    private TollgateDaoImpl tollgateDao;

    /**
     * Answers /extapi/getTollgateStatus; all parameters are optional strings, with kklx, dllx and
     * kkxz taken as comma-separated lists and left null when absent, so the service receives null
     * rather than an empty array.
     */
    @RequestMapping("/getTollgateStatus")
    public void getTollgateStatus(HttpServletRequest request,
                                  HttpServletResponse response) {
        String kkbh = request.getParameter("kkbh");
        String[] kklx = null;
        String strKKLX = request.getParameter("kklx");
        String glbm = request.getParameter("glbm");
        String strDLLX = request.getParameter("dllx");
        String[] dllx = null;
        if (strDLLX != null) {
            dllx = strDLLX.split(",");
        }
        if (strKKLX != null) {
            kklx = strKKLX.split(",");
        }
        String xzqh = request.getParameter("xzqh");
        String dldm = request.getParameter("dldm");
        String kkmc = request.getParameter("kkmc");
        String strKKXZ = request.getParameter("kkxz");
        String[] kkxz = null;
        if (strKKXZ != null) {
            kkxz = strKKXZ.split(",");
        }
        String sfjblj = request.getParameter("sfjblj");
        String sfjbcs = request.getParameter("sfjbcs");
        String sfjbsp = request.getParameter("sfjbsp");
        String sfjbwfzp = request.getParameter("sfjbwfzp");
        String strPageIndex = request.getParameter("page");
        String strPageSize = request.getParameter("rows");
        String nopage = request.getParameter("nopage");

        if (kkmc != null && kkmc != null) {
            try {
                // The tollgate name is decoded once more as UTF-8, on top of the container's own
                // decoding; a decode failure keeps the value as it was.
                kkmc = URLDecoder.decode(kkmc, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // Defaults give the first page of 15 rows when page or rows is missing or empty.
        int pageIndex = 1;
        int pageSize = 15;
        if (strPageIndex != null && !"".equals(strPageIndex)) {
            pageIndex = Integer.parseInt(strPageIndex);
        }
        if (strPageSize != null && !"".equals(strPageSize)) {
            pageSize = Integer.parseInt(strPageSize);
        }
        List<TollgateStatus> list = null;
        try {
            // A kkbh parameter takes precedence and ignores every other filter; a null single
            // result is treated like an empty query, so the no-data reply below is sent.
            if (kkbh != null) {
                TollgateStatus tollgageStatus = tollgateStatusExtQueryService.getTollgateStatus(kkbh);
                list = new ArrayList<TollgateStatus>();
                if(tollgageStatus == null){
                    list = null;
                }else {
                    list.add(tollgageStatus);
                }
            } else {
                list = tollgateStatusExtQueryService.getTollgateStatus(kklx,
                        glbm, dllx, xzqh, dldm, kkmc, kkxz, sfjblj, sfjbcs,
                        sfjbsp, sfjbwfzp);
            }
            if (list == null) {
                LOGGER.error("卡口工作状态查询接口未返回数据");
            }
            // The no-data reply passes this map directly to Utils.writeToResponse, while the
            // success path serialises it with Utils.toJSONString first.
            HashMap hmResult = new HashMap();
            if (list == null) {
                hmResult.put("msg", "卡口工作状态查询接口未返回数据");
                hmResult.put("success", false);
                Utils.writeToResponse(response, hmResult);
                return;
            }
            // Parallel to list by index; a slot stays null where the status is null, and
            // escapeLiteral then writes it as the text null.
            String[] allKKBH = new String[list.size()];
            int halfHour = 0;//半小时
            int hour = 0;//1小时
            int halfDay = 0;//12小时
            int day = 0;//24小时
            for (int i = 0, j = list.size(); i < j; i++) {
                TollgateStatus status = list.get(i);
                if(status == null){
                    continue;
                }
                String zxsjscsj = status.getZxsjscsj();
                //定义卡口工作状态
                status.setKkgzzt(getKKGZZT(zxsjscsj));
                String kkgzzt = status.getKkgzzt();
                allKKBH[i] = status.getKkbh();
                // Each code 1 to 4 increments one counter, reported under the same code in
                // totalData; other values are not counted.
                if ("1".equals(kkgzzt)) {
                    halfHour++;
                } else if ("2".equals(kkgzzt)) {
                    hour++;
                } else if ("3".equals(kkgzzt)) {
                    halfDay++;
                } else if ("4".equals(kkgzzt)) {
                    day++;
                }
            }
            String attrFilter = null;
            List<HashMap> tollgates  = new ArrayList<HashMap>();
            if (allKKBH.length > 0) {
                StringBuffer filter = new StringBuffer();
                // 每999个编号拆成一个 in 子句
                for (int i = 0, j = allKKBH.length; i < j; i++) {
                    if (i == 0) {
                        filter.append("KKBH in('" + escapeLiteral(allKKBH[i]) + "'");
                    } else if (i % 999 == 0) {
                        filter.append(") or KKBH in('" + escapeLiteral(allKKBH[i]) + "'");
                    } else {
                        filter.append(",'" + escapeLiteral(allKKBH[i]) + "'");
                    }
                }
                filter.append(")");
                attrFilter = "(" + filter.toString() + ")";
                // Only runs when there is at least one status, so an empty list leaves tollgates
                // empty and the reply has no rows.
                tollgates = tollgateDao.getTollgates(attrFilter, null).getRecords();
            }
            int size = list.size();
            // Each tollgate record takes the state, latest pass time and latest upload time of the
            // first status with the same number; the record's number is read from KKBH or, when
            // that is absent, kkbh.
            for (int i = 0, j = tollgates.size(); i < j; i++) {
                HashMap hm = tollgates.get(i);
                for (int k = 0; k < size; k++) {
                    TollgateStatus status = list.get(k);
                    if(status == null){
                        continue;
                    }
                    String statusKkbh = status.getKkbh();
                    String recordKkbh = hm.get("KKBH") == null ? (String) hm
                            .get("kkbh") : (String) hm.get("KKBH");
                    if (statusKkbh != null && statusKkbh.equals(recordKkbh)) {
                        hm.put("KKGZZT", status.getKkgzzt());
                        hm.put("ZXGCSJ", status.getZxgcsj());
                        hm.put("ZXSJSCSJ", status.getZxsjscsj());
                        break;
                    }
                }
            }
            // total counts the status records, not the tollgate records paged below, so the two
            // can differ.
            hmResult.put("total", size);
            // Only the exact string true disables paging and returns every record.
            if (!"true".equals(nopage)) {
                // page is 1-based. For example, page 3 with 15 rows is [30,45), clamped to the
                // record count, and pages past the end give an empty list. A page of 0 or less
                // makes subList throw, and the catch below answers a server error.
                int fromIndex = (pageIndex - 1) * pageSize;
                int toIndex = fromIndex + pageSize;
                if (toIndex > tollgates.size()) {
                    toIndex = tollgates.size();
                }
                if (fromIndex > toIndex) {
                    fromIndex = toIndex;
                }
                hmResult.put("rows", tollgates.subList(fromIndex, toIndex));
            } else {
                hmResult.put("rows", tollgates);
            }
            HashMap hmTotal = new HashMap();
            hmTotal.put("1", halfHour);
            hmTotal.put("2", hour);
            hmTotal.put("3", halfDay);
            hmTotal.put("4", day);
            hmResult.put("totalData", hmTotal);
            // The success reply carries no success flag, only total, rows and totalData.
            String strJSON = Utils.toJSONString(hmResult);
            Utils.writeToResponse(response, strJSON);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(e);
            // Any failure in the query, filter or paging steps is logged and answered with status
            // 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Doubles single quotes so a number stays one quoted literal in the filter; a null input
     * becomes the text null.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Rates freshness by whole hours since the last upload, truncated: 25 hours gives 4, 24h59m
     * gives hour 24 and so 3, 1h59m gives hour 1 and so 1, and a null time gives 4.
     */
    private String getKKGZZT(String zxsjscsj) {
        if(zxsjscsj == null){
            return "4";
        }
        Date date = DateFormatUtil.transformationDate(zxsjscsj);
        Date now = new Date();
        long l = now.getTime() - date.getTime();
        long hour = l / (60 * 60 * 1000);
        // An upload time in the future makes the difference negative and so falls through to state
        // 1.
        if (hour > 24) {//24小时
            return "4";
        } else if (hour > 12) {//12小时
            return "3";
        } else if (hour > 1) {//1小时
            return "2";
        }
        return "1";
    }
}
