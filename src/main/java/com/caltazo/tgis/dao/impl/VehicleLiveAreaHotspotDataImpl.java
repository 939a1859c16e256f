/*
 * Builds hotspot input for one vehicle from the checkpoints it passed. The plate is read from a
 * URL-encoded JSON condition in the request and bound into a join of pass records with checkpoint
 * locations. The rows come back twice: as a {"total","rows"} JSON text and as an array of
 * longitude/latitude points, both packed into one HotspotData.
 */
package com.caltazo.tgis.dao.impl;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.HotspotData;
import com.caltazo.tgis.theme.data.IHotspotData;
import com.caltazo.tgis.theme.hotspot.LonLat;
import com.caltazo.tgis.utils.StringToUTF8;
import com.caltazo.tgis.utils.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * Registered under this explicit bean name rather than the default derived from the class name.
 */
@Repository("VehicleLiveAreaHotspotDataImplMM")
public class VehicleLiveAreaHotspotDataImpl implements IHotspotData {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public HotspotData getThemeData(ThemeMap map) {
		HttpServletRequest req = map.getHttpServletRequest();
		String liveAreaCondition = req.getParameter("analysis_condition");//活动区域条件
		// The plate sits URL-encoded inside the JSON parameter under "query_car_license" and is
		// decoded before being bound as the query parameter.
		String hphm = StringToUTF8.URLDecoderToUTF8(JSON.parseObject(liveAreaCondition).getString("query_car_license"));
		
		StringBuffer liveAreaSQL = new StringBuffer();
		liveAreaSQL.append(" select a1.kkbh,a2.kkmc,a2.kkjd,a2.kkwd ");
		// Yields one row per pass record, so a checkpoint passed three times appears three times
		// in both the JSON and the point array.
		liveAreaSQL.append(" from (select t.kkbh from tfc_pass t where t.hphm = ?) a1, ");
		liveAreaSQL.append(" (select t1.kkbh,t2.dmsm1,t1.kkmc,t1.kkjd,t1.kkwd ");
		// The frm_code join keeps only checkpoints whose kklx has a code entry in category '1001'.
		liveAreaSQL.append(" from dev_tollgate t1, frm_code t2 where t2.dmlb = '1001' ");
		liveAreaSQL.append(" and t1.kklx = t2.dmz) a2 where a1.kkbh = a2.kkbh ");
		
		System.out.println("活动区域分析SQL：\n" + liveAreaSQL.toString());
		
		List list = jdbcTemplate.queryForList(liveAreaSQL.toString(), hphm);
		
		String result = "";
		// For example, two matching rows give {"total":2, "rows":[...]} with the rows
		// pretty-printed.
		if(list.size() > 0){
			result = JSON.toJSONString(list, true);
			String printResult = JSON.toJSONString(list, true);
			//过车车辆的经过区域分析
			result = "{\"total\":"+list.size()+", \"rows\":" + printResult +"}";
			System.out.println("过车车辆的经过区域分析=== \n" + result);
		}else{
			// An empty result keeps the same shape so callers can read total and rows either way.
			result = "{\"total\":0, \"rows\":[]}";
		}
		
		int size = list.size();
		// The array is sized to all rows so index i always matches row i.
		LonLat[] lonlats = new LonLat[size];
		for (int i = 0; i < size; i++) {
			Object o = list.get(i);
			LinkedCaseInsensitiveMap hmMap = (LinkedCaseInsensitiveMap) o;
			// 经纬度为空的卡口不参与热点
			if (hmMap.get("kkjd") == null || hmMap.get("kkwd") == null) {
				continue;
			}
			// parseDouble throws NumberFormatException if the text left after checkMapData is not
			// a number.
			double lon = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("kkjd"))));
			double lat = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("kkwd"))));
			lonlats[i] = new LonLat(lon, lat);
		}
		
		HotspotData data = new HotspotData(lonlats, result);
		return data;
	}
}
