/*
 * Shows rows of a table named in the request as map points. The longitude and latitude come from
 * named columns, JD and WD by default. The whole table is read, then points are filtered in Java
 * by an optional WKT area and an optional count limit. Each kept row is returned with its
 * coordinates copied under the JD and WD keys.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.dao.MISTableLayerDao;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 *
 * 市局库 数据作为图层展示
 *
 */
@Repository("MISTableLayerDaoImpl")
public class MISTableLayerDaoImpl implements MISTableLayerDao {

    Logger LOGGER=Logger.getLogger(MISTableLayerDaoImpl.class.getName());

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List getLayerDatas(HttpServletRequest request) {
        String layerName=request.getParameter("layerName");
        String lonColName=request.getParameter("lonColName")==null?"JD":request.getParameter("lonColName");
        String latColName=request.getParameter("latColName")==null?"WD":request.getParameter("latColName");
        String spatialFilter=request.getParameter("spatialFilter");  //加入空间条件过滤 只获取显示范围内的数据
        String strLimit=request.getParameter("limit");  //假如有这个参数 只显示这么多数据就退出循环
        // -1 means no limit. A non-numeric limit makes parseInt throw.
        int limit=-1;
        if(strLimit!=null){
           limit=Integer.parseInt(strLimit);
        }

        if(layerName!=null){
            try {
                layerName= URLDecoder.decode(layerName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // No WHERE clause is used, so every row is loaded, and the spatial filter and limit are
        // applied in the loop below.
        String sql="select * from "+checkTableName(layerName);
        List allRecords =jdbcTemplate.queryForList(sql);


        Geometry geo=null;

        // If the WKT fails to parse, geo stays null and no spatial filtering is done.
        if(spatialFilter!=null){
            try {
                geo=new WKTReader().read(spatialFilter);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        WKTReader reader=new WKTReader();
        List list=new ArrayList();
        for(int i=0,j=allRecords.size();i<j;i++){
            LinkedCaseInsensitiveMap map=(LinkedCaseInsensitiveMap)allRecords.get(i);
            String featureJD=(map.get(lonColName)==null?"":(String)map.get(lonColName));
            String featureWD=(map.get(latColName)==null?"":(String)map.get(latColName));
            try{
                // Rows with a missing or empty coordinate are skipped.
                if(featureJD.equals("") || featureWD.equals("")){
                    continue;
                }
                // With JD 120.1 and WD 30.2 this parses POINT(120.1 30.2), in x y order.
                Geometry g=reader.read("POINT("+featureJD+" "+featureWD+")");
                // JTS contains is false for points lying on the area's boundary, so those points
                // are left out.
                if(geo==null || geo.contains(g)){
                      // The limit is checked before adding. With limit 3, the fourth matching row
                      // ends the loop, and limit 0 returns an empty list.
                      if(limit!=-1 && list.size()>=limit){
                          break;
                      }
                    // Copying the values under JD and WD gives callers fixed keys whatever the
                    // source column names are.
                    map.put("JD",featureJD);
                    map.put("WD",featureWD);
                    list.add(map);
                }


            } catch(ParseException e){
                // The row is logged and skipped, and the loop goes on.
                LOGGER.error("错误的经纬度数据 无法显示");
            }

        }
        return list;
    }

    /**
     * Same identifier check as the other layer readers, needed because the name is placed in the
     * SQL text.
     */
    private static String checkTableName(String name){
        if(name==null || !name.matches("[\\p{L}][\\p{L}\\p{N}_$#]*(\\.[\\p{L}][\\p{L}\\p{N}_$#]*)?(@[\\p{L}][\\p{L}\\p{N}_$#.]*)?")){
            throw new IllegalArgumentException("Invalid layer name: "+name);
        }
        return name;
    }




}
