/*
 * Builds heatmap points from dev_tollgate_yj rows for which epgis_tollgate_package.tollgateisbuild
 * returns 0. It pairs them with per-yjkklx counts over the whole table, serialized as JSON into a
 * HotspotData. No request filter or cache is used.
 */
package com.caltazo.tgis.dao.impl;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.HotspotData;
import com.caltazo.tgis.theme.data.IHotspotData;
import com.caltazo.tgis.theme.hotspot.LonLat;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository("TollgateYJHotspotDataImpl")
public class TollgateYJHotspotDataImpl implements IHotspotData {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public HotspotData getThemeData(ThemeMap map) {
        // Only rows where the function returns 0 are plotted, while the counts below include every
        // row.
        String sql = "select yjkkjd kkjd,yjkkwd kkwd from dev_tollgate_yj t where epgis_tollgate_package.tollgateisbuild(xzqh,dldm,yjkkjd,yjkkwd)=0";
        List list = jdbcTemplate.queryForList(sql);
        int size = list.size();
        LonLat[] lonlats = new LonLat[size];
        for (int i = 0; i < size; i++) {
            Object o = list.get(i);
            LinkedCaseInsensitiveMap hmMap = (LinkedCaseInsensitiveMap) o;
            // There is no per-row catch, so one coordinate that does not parse as a number makes
            // the whole call throw NumberFormatException.
            double lon = Double.parseDouble(String.valueOf(hmMap.get("kkjd")));
            double lat = Double.parseDouble(String.valueOf(hmMap.get("kkwd")));
            lonlats[i] = new LonLat(lon, lat);
        }

        // Counts are aliased to kklx and count, matching the totals shape built in
        // TollgateHotspotDataImpl.
        List totalList = jdbcTemplate.queryForList("select yjkklx kklx,count(yjkklx) count from dev_tollgate_yj group by yjkklx");
        HotspotData data = new HotspotData(lonlats, JSON.toJSONString(totalList));
        return data;
    }
}
