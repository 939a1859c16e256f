/*
 * Supplies hotspot data for a theme map from one vehicle's passes. getThemeData takes the servlet
 * request from the ThemeMap and reads the analysis_condition JSON through getAnalysisParamters. It
 * fetches passes through passExtQueryService.getVehtracks, adds alarmOrPassExtUtilsDao details
 * matched by KKBH, and converts KKJD/KKWD into LonLat points. The returned HotspotData carries
 * both the point array and the {"total","rows"} JSON text, and if anything throws, the stack trace
 * is printed and null is returned.
 */
package com.caltazo.tgis.extapi.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.dao.AlarmOrPassExtUtilsDao;
import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.data.HotspotData;
import com.caltazo.tgis.theme.data.IHotspotData;
import com.caltazo.tgis.theme.hotspot.LonLat;
import com.caltazo.tgis.utils.Utils;
import com.caltazo.tgis.utils.StringToUTF8;
import com.tmri.exp.extapi.PassExtQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 获取车辆活动区域热点数据
 */
@Repository("VehicleLiveAreaHotspotDataImpl")
public class VehicleLiveAreaHotspotDataImpl implements IHotspotData {

	@Autowired
	private AlarmOrPassExtUtilsDao alarmOrPassExtUtilsDao;
	@Resource
	private PassExtQueryService passExtQueryService;
	/**
	 * 获取轨迹分析请求参数
	 * @param request
	 * @return
	 */
	public String[] getAnalysisParamters(HttpServletRequest request){
		// Returns a five-slot array in fixed order: [0] URL-decoded query_car_license, [1]
		// query_license_type, [2] query_start_date, [3] query_end_date, [4] query_reason. Absent
		// keys give null entries.
		String trackQueryJSON = request.getParameter("analysis_condition");
		System.out.println("人你呢  "+trackQueryJSON);
		JSONObject trackQueryCondition = JSON.parseObject(trackQueryJSON);
		String[] reqParamters = new String[5];
		
		String hphm = trackQueryCondition.getString("query_car_license");
		System.out.println("hphm "+ hphm);
		String hphmUTF8 = "";
		hphmUTF8 = StringToUTF8.URLDecoderToUTF8(hphm);
		reqParamters[0] = hphmUTF8;
		System.out.println("号牌号码："+ hphmUTF8);  
		
		String hpzl = trackQueryCondition.getString("query_license_type");
		reqParamters[1] = hpzl;
		
		String startDate = trackQueryCondition.getString("query_start_date");
		reqParamters[2] = startDate;
		
		String endDate = trackQueryCondition.getString("query_end_date");
		reqParamters[3] = endDate;
		
		String reason = trackQueryCondition.getString("query_reason");
		reqParamters[4] = reason;
		return reqParamters;
	}
	
	@Override
	public HotspotData getThemeData(ThemeMap map) {
		
		HotspotData data = null;
		try {
			HttpServletRequest request =  map.getHttpServletRequest();
			String[] reqParameters = getAnalysisParamters(request);
			// The license type is passed before the plate, so index 1 precedes index 0.
			List pathResultList = passExtQueryService.getVehtracks(reqParameters[1],
					reqParameters[0], reqParameters[2],
					reqParameters[3], null, null);
			
			List passList = new ArrayList();
			
			// Each KKBH maps to itself, so repeated passes at one KKBH produce a single lookup
			// key.
			HashMap<String, String> kkbhHashMap = new HashMap<String, String>(); 
			for(int i = 0; i < pathResultList.size();i++){
				PassExtQueryService.TfcPass tfcPass = (PassExtQueryService.TfcPass)pathResultList.get(i);
				HashMap<String,String> tfcMap = new HashMap<String, String>();
				tfcMap.put("GCXH", tfcPass.getGcxh());
				tfcMap.put("CLLX", "");
				tfcMap.put("KKBH", tfcPass.getKkbh());
				tfcMap.put("HPHM", tfcPass.getHphm());
				tfcMap.put("GCSJ", tfcPass.getGcsj());
				passList.add(tfcMap);
				kkbhHashMap.put(tfcPass.getKkbh(), tfcPass.getKkbh());
			}
			List finalResultList = new ArrayList();
			// With no passes the DAO is not called, so finalResultList stays empty, the zero-total
			// JSON is built, and the point array has length 0.
			if(pathResultList.size()>0){
				/**
				 * 根据卡口ID获取卡口信息
				 */
				List passKKList = alarmOrPassExtUtilsDao.getAlarmOrPassTollgateList(kkbhHashMap);
				// DAO rows drive the outer loop, so points follow DAO row order and, within a row,
				// pass order. A pass with no matching DAO row yields no point.
				for(int m = 0; m < passKKList.size(); m++){
					HashMap kkInfo = (HashMap)passKKList.get(m);
					String kkbh = kkInfo.get("KKBH").toString();
					int len = passList.size();
					for(int n = 0; n < len; n++){
						
						HashMap passInfo = (HashMap)passList.get(n);
						String pass_kkbh = passInfo.get("KKBH").toString();
						
						/**
						 * 匹配卡口编号相同的，将卡口信息填入过车记录中，则得到卡口对应的所有过车纪录
						 */
						if(kkbh.equals(pass_kkbh)){
							// Nullable fields default to "". No GLBM is copied here, and KKMC
							// fills both KKMC and KKJC.
							String kklx = kkInfo.get("KKLX")==null ? "":kkInfo.get("KKLX").toString();
							passInfo.put("KKLX", kklx);

							String sxfxbm = kkInfo.get("SXFXBM")==null ? "":kkInfo.get("SXFXBM").toString();
							passInfo.put("SXFXBM", sxfxbm );
							
							String kkmc = kkInfo.get("KKMC").toString();
							passInfo.put("KKMC", kkmc);
							passInfo.put("KKJC", kkmc);
							
							//此处需要判断经度、纬度是否存在
							String kkjd = kkInfo.get("KKJD")==null ? "":kkInfo.get("KKJD").toString();
							String kkwd = kkInfo.get("KKWD")==null ? "":kkInfo.get("KKWD").toString();
							passInfo.put("KKJD", kkjd);
							passInfo.put("KKWD", kkwd);
							// After the pass is added, it is removed and len and n are
							// decremented, so index n is examined again and now holds the next
							// pass. This also keeps a pass from being added twice.
							finalResultList.add(passInfo);
							
							//如果此条数据已经有效填入到最终结果列表，则删除此条重复信息
							passList.remove(n);
							len--;	//数据长度变小
							n--; 	//修改位置，避免数据溢出 
						}
					}
				}
			}
			String result = "";
			if(finalResultList.size() >0){
				String jsonStr = JSON.toJSONString(finalResultList,true);
				result = "{\"total\":"+finalResultList.size()+", \"rows\":"+jsonStr+"}";
				String printResult = JSON.toJSONString(finalResultList,true);
				result = "{\"total\":"+finalResultList.size()+", \"rows\":"+printResult+"}";
				System.out.println("轨迹活动区域分析=== \n"+result);
			}else{
				result = "{\"total\":0, \"rows\":[]}";
			}
			// The array has one slot per matched row, and slot i corresponds to row i of
			// finalResultList. Rows skipped for an empty KKJD or KKWD leave their slot unset.
			int size = finalResultList.size();
			LonLat[] lonlats = new LonLat[size];
			
			for (int i = 0; i < size; i++) {
				Object o = finalResultList.get(i);
				HashMap hmMap = (HashMap) o;
				// 经纬度为空的卡口不参与热点
				if ("".equals(hmMap.get("KKJD")) || "".equals(hmMap.get("KKWD"))) {
					continue;
				}
				// Values pass through Utils.checkMapData before parsing. A non-numeric result
				// throws NumberFormatException, which the catch below turns into a null return.
				double lon = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("KKJD")))) ; 
				double lat = Double.parseDouble(Utils.checkMapData(String.valueOf(hmMap.get("KKWD"))));
				lonlats[i] = new LonLat(lon, lat);
			}
			
			
			
			//初始化一个HotspotData并传值
			data = new HotspotData(lonlats, result);
			// The same JSON text built for the response rows travels with the points inside
			// HotspotData.
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
