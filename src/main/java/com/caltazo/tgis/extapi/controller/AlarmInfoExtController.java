/*
 * Serves alarm (预警) queries over HTTP under /extapi/bkyj and writes JSON text with caching
 * disabled. Each handler reads request parameters, turns blank values into null or empty defaults,
 * and calls AlarmExtQueryService or TollgateStatusExtQueryService. The two list endpoints take
 * their time window from the service's getSysdate string and flatten each Alarm into a String map.
 * They then look up the distinct tollgate codes through AlarmOrPassExtUtilsDao and merge tollgate
 * type, department name, direction and coordinates into each alarm. The rows are wrapped as
 * {"total":N,"rows":[...]}. Most exceptions are printed to stderr and swallowed, not rethrown.
 */
package com.caltazo.tgis.extapi.controller;

import com.alibaba.fastjson.JSON;
import com.caltazo.tgis.dao.AlarmOrPassExtUtilsDao;
import com.caltazo.tgis.utils.DateFormatUtil;
import com.caltazo.tgis.utils.FastJSONToString;
import com.caltazo.tgis.utils.StringToUTF8;
import com.tmri.exp.extapi.AlarmExtQueryService;
import com.tmri.exp.extapi.TollgateStatusExtQueryService;
import com.tmri.share.bus.bean.DevTollgate;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 描述:预警记录，监控设备管理，预警确认
 */
@Controller
@RequestMapping(value="/extapi/bkyj")
public class AlarmInfoExtController {
	
	/**
	 * Looks up tollgate rows (KKBH, KKLX, GLBMMC, KKLXMC, SXFXBM, KKJD, KKWD) for a set of
	 * tollgate codes. Both list endpoints call it only after their alarm query returns rows, to
	 * enrich those rows.
	 */
	@Autowired
	private AlarmOrPassExtUtilsDao alarmOrPassExtUtilsDao;
	
	//车辆布控对外查询接口
	@Autowired
	private AlarmExtQueryService alarmExtQueryService;
	
	//查询当前用户可以预警的卡口基本信息，包括卡口编号，卡口名称等
	@Resource
	private TollgateStatusExtQueryService tollgateStatusExtQueryService;
	
	/**
	 * 查询当前用户可以预警的卡口基本信息，包括卡口编号，卡口名称等
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/getAlarmTollgates")
	public void getAlarmTollgates(HttpServletRequest request,HttpServletResponse response){
		 // The writer is taken only after the service call succeeds, so the finally block closes
		 // it only if it was actually obtained.
		 PrintWriter out = null;
		 response.setHeader("Cache-Control", "no-cache");
		 response.setContentType("text/html; charset=UTF-8");
		//单位编码
		 String userGLBM = request.getParameter("glbm");
		 // glbm stays empty when the parameter is absent or blank, so only a non-empty department
		 // code narrows the tollgate list. "".equals(null) is false, so the null check that
		 // follows still catches a missing parameter.
		 String glbm = "";
		 if(!"".equals(userGLBM)  &&  userGLBM!=null){//支队只可以查询所属机构的卡口
			 glbm = request.getParameter("glbm");
		 }
		 String result = "";
		try{
			// Each DevTollgate is reduced to just its code and name, under the keys KKBH and KKMC.
			List<DevTollgate> tollgateList = tollgateStatusExtQueryService.getTollgatesForAlarm(glbm);
			List<HashMap<String,String>> alarmTollgatesList = new ArrayList<HashMap<String,String>>();
			for(int i=0;i<tollgateList.size();i++){
				DevTollgate devTollgate = tollgateList.get(i);
				HashMap<String,String> alarmTollgate = new HashMap<String,String>();
				alarmTollgate.put("KKBH",devTollgate.getKkbh());//卡口编号
				alarmTollgate.put("KKMC", devTollgate.getKkmc());//卡口名称
				alarmTollgatesList.add(alarmTollgate);
			}
			// An empty tollgate list leaves result as an empty string, not "[]". The true flag
			// asks fastjson for pretty-printed output.
			if(alarmTollgatesList.size()>0){//标准json格式
				result = JSON.toJSONString(alarmTollgatesList, true);
			 }
			 out = response.getWriter();
	         out.write(result);
	         out.flush();
		}catch(Exception e){
			// Failures from the service or the writer are only printed, so the client gets
			// whatever was written before the failure, possibly nothing.
			e.printStackTrace();
		}finally{
	        if(out!=null)
	        	out.close();
		}
	}
	
	
	/**
	 * 可动态获取机构编码和预警时间，实现登记预警记录查询
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/getExtAlarmResult")
	public void getExtAlarmResult(HttpServletRequest request,HttpServletResponse response){
		 PrintWriter out = null;
		 response.setHeader("Cache-Control", "no-cache");
		 response.setContentType("text/html; charset=UTF-8");
		//卡口编号必设，多个逗号拼接，为空时代表自有卡口权限
	    String[] kkbh = null;
		// A comma list such as "k1,k2" becomes {"k1","k2"}. An absent or empty parameter leaves
		// kkbh null.
		String kkbhParam = request.getParameter("kkbh");
		if(!"".equals(kkbhParam)  &&  kkbhParam!=null){
			kkbh = kkbhParam.split(",");
		 }
		// A blank hpzl is passed on as null, while a blank hphm below falls back to an empty
		// string. The reassignment inside the if only re-reads the same value.
		String hpzlParam = request.getParameter("hpzl");
		if(!"".equals(hpzlParam)  &&  hpzlParam!=null){
			hpzlParam = request.getParameter("hpzl");
		}else{
			hpzlParam = null;
		}
		String hphmParam = request.getParameter("hphm");
		if(!"".equals(hphmParam)  &&  hphmParam!=null){
			hphmParam = request.getParameter("hphm");
		}else{
			hphmParam = "";
		}
		//布控类型
		 String bklxParam = request.getParameter("bklx");
		 String[] bklx = null;
		 if(!"".equals(bklxParam)  &&  bklxParam!=null){
			 bklx = bklxParam.split(",");
		 }
		// The plate number is URL-decoded by StringToUTF8 only when it is non-empty, so an empty
		// plate reaches the service as an empty string.
		String hphmUTF8 = "";//车牌号码转UTF8
		 if(hphmParam != null && !"".equals(hphmParam)){
			 hphmUTF8 = StringToUTF8.URLDecoderToUTF8(hphmParam);
		 }
		 //实例化一个日历对象
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String latestAlarmDateTime = "";
		try {
			// The window is anchored to the service's clock, not the JVM's. If getSysdate throws,
			// the string stays empty and is still handed to transformationDate.
			latestAlarmDateTime = alarmExtQueryService.getSysdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date endDate =  DateFormatUtil.transformationDate(latestAlarmDateTime);//根据系统时间字符串初始化日期
		String formatEndDate = sdf.format(endDate);//当前时间
		// The window is the 30 seconds ending at system time: 30*1000 = 30000 ms, so an end of
		// 10:00:30 gives a start of 10:00:00.
		long startDateSecond = endDate.getTime() - 30*1000;
		cal.setTimeInMillis(startDateSecond);
		 String formatStartDate = sdf.format(cal.getTime());//30秒前的时间
		//车辆布控接口调用
		 String xzqh = null;//行政区划为空
		List extAlarmResult = getAlarmInfoListExt(kkbh,xzqh,bklx,formatStartDate,formatEndDate,hpzlParam,hphmUTF8);
		List alarmResult = new ArrayList();
		// Maps each tollgate code to itself, so it acts as a set of the distinct codes seen in the
		// alarms. The DAO uses it as its filter.
		HashMap<String,String> kkbhHashMap = new HashMap<String,String>();
		for(int i=0; i<extAlarmResult.size();i++){
			// Each raw element is cast to AlarmExtQueryService.Alarm and copied into a mutable
			// String map, so tollgate fields can be added to it later.
			AlarmExtQueryService.Alarm  alarmInfo = (AlarmExtQueryService.Alarm)extAlarmResult.get(i);
			HashMap<String,String> alarmMap = new HashMap<String,String>();
			alarmMap.put("YJXH", alarmInfo.getYjxh());//预警序号
			alarmMap.put("KKBH",alarmInfo.getKkbh());//卡口编号
			alarmMap.put("KKMC",alarmInfo.getKkmc());//卡口名称
			alarmMap.put("BKLX",alarmInfo.getBklx());//布控类型
			alarmMap.put("BKLXMC",alarmInfo.getBklxmc());//布控类型名称
			alarmMap.put("HPZLMC",alarmInfo.getHpzlmc());//号牌种类
			alarmMap.put("HPHM",alarmInfo.getHphm());//号牌号码
			alarmMap.put("YJSJ",alarmInfo.getYjsj());//预警时间
			alarmMap.put("FXLX",alarmInfo.getFxlx());//方向类型
			alarmMap.put("FXBM",alarmInfo.getFxbm());//方向编码
			alarmMap.put("GLBM",alarmInfo.getGlbm());//管理单位编码
			alarmMap.put("GCSJ",alarmInfo.getGcsj());//过车时间
			alarmMap.put("HPYS", alarmInfo.getHpys());//号牌颜色
			alarmMap.put("CLSD",alarmInfo.getClsd());//车辆速度
			alarmResult.add(alarmMap);
			kkbhHashMap.put(alarmInfo.getKkbh(), alarmInfo.getKkbh());
		}
		List finalResultList = new ArrayList();
		// The DAO is queried only when alarms exist; otherwise the code goes straight to the
		// zero-row envelope.
		if(extAlarmResult.size() >0){
			List alarmKKList = alarmOrPassExtUtilsDao.getAlarmOrPassTollgateList(kkbhHashMap);//根据kkbh条件过滤获取所有的符合过车数据的卡口列表
			//取出每个卡口，判断，循环取出的过车数据的卡口判断属于哪个卡口
			for(int m = 0; m < alarmKKList.size();m++){
				HashMap everyKK = (HashMap)alarmKKList.get(m);
				String kkbhValue = everyKK.get("KKBH").toString();
				int len = alarmResult.size();
				for(int n = 0; n < len;n++){
					HashMap everyAlarm = (HashMap)alarmResult.get(n);
					String alarmKKValue = everyAlarm.get("KKBH").toString();
					if(kkbhValue.equals(alarmKKValue)){//每个卡口都放到一起
						// Missing tollgate columns are stored as empty strings rather than null,
						// so every merged row carries all six keys.
						String kklxValue = everyKK.get("KKLX") == null ? "" :everyKK.get("KKLX").toString();
						String glbmmcValue = everyKK.get("GLBMMC") == null ? "" :everyKK.get("GLBMMC").toString();
						everyAlarm.put("GLBMMC", glbmmcValue);//管理部门名称
						everyAlarm.put("KKLX",kklxValue);//卡口类型
						String kklxmcValue = everyKK.get("KKLXMC") == null ? "" :everyKK.get("KKLXMC").toString();
						everyAlarm.put("KKLXMC",kklxmcValue);//卡口类型名称
						String sxfxbmValue = everyKK.get("SXFXBM") == null ? "" :everyKK.get("SXFXBM").toString();
						everyAlarm.put("SXFXBM", sxfxbmValue);
						String kkjdValue = everyKK.get("KKJD") == null ? "" :everyKK.get("KKJD").toString();
						everyAlarm.put("KKJD",kkjdValue);//卡口经度
						String kkwdValue = everyKK.get("KKWD") == null ? "" :everyKK.get("KKWD").toString();
						everyAlarm.put("KKWD",kkwdValue);//卡口纬度
						// A matched alarm is moved out of alarmResult, so later tollgate rows scan
						// fewer items. After remove(n), the next alarm shifts into index n, so len
						// and n step back to revisit it. For example, with alarms [A:k1, B:k1,
						// C:k2] and tollgate k1, A is removed at n=0 and n goes to -1 and then 0.
						// B is then found at index 0 and removed, and C stays for tollgate k2.
						finalResultList.add(everyAlarm);
						alarmResult.remove(n);
						len= len-1;
						n = n-1;
					}
				}
			}
		}
		String result = "";
		// total counts the merged rows, not the raw alarms. When nothing merged, a fixed empty
		// envelope is sent instead.
		if(finalResultList.size() >0){//标准json格式
        	result = FastJSONToString.toJSONString(finalResultList);
        	result = "{\"total\":"+finalResultList.size()+", \"rows\":"+result+"}";
        }else{
        	result = "{\"total\":0, \"rows\":[]}";
        }
		try{
			 out = response.getWriter();
	         out.write(result);
	         out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	        if(out!=null)
	        	out.close();
		}
	}
	
	/**
	 * 车辆布控对外数据查询接口调用
	 * @param kkbh - 卡口编号
	 * @param xzqh - 行政区划
	 * @param bklx - 布控类型（01：盗抢；02：违法；07：区间测速）
	 * @param startDate - 开始时间
	 * @param endDate - 结束时间
	 * @param hpzl - 号牌种类
	 * @param hphm - 号牌号码
	 * @return
	 */
	public List getAlarmInfoListExt(String[] kkbh,String xzqh,String[] bklx,String startDate,String endDate,String hpzl,
			String hphm){
		   // After printing the stack trace, returns null rather than an empty list when
		   // getAlarmList throws.
		   List alarmReslut = null;
		   try{
			   alarmReslut = alarmExtQueryService.getAlarmList(kkbh, xzqh, bklx, startDate, hpzl, hphm);
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		   return alarmReslut;
	}
	
	/**
	 * 实现登记查询记录详情查看
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/getAlarmQyeryDetail")
	public void getAlarmQyeryDetail(HttpServletRequest request,HttpServletResponse response){
		 PrintWriter out = null;
		 response.setHeader("Cache-Control", "no-cache");
		 response.setContentType("text/html; charset=UTF-8");
		//卡口编号必设，多个逗号拼接，为空时代表自有卡口权限
		String kkbh = "";
		// Unlike the list endpoints, kkbh is passed as the raw comma-joined string, defaulting to
		// empty.
		if(request.getParameter("kkbh") != null && !"".equals(request.getParameter("kkbh"))){
			kkbh = request.getParameter("kkbh").toString();
		}
		// An absent xzqh becomes an empty string here, while both list endpoints pass null.
		String xzqh = request.getParameter("xzqh") == null ? "" : request.getParameter("xzqh");//行政区域编码
		//车辆布控类型:01-盗抢布控；02-违法布控；07-区间测速布控
		String[] bklx = request.getParameter("bklx") == null || request.getParameter("bklx").equals("") ? null :request.getParameter("bklx").split(",");
		//实例化一个日历对象
		 Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String latestAlarmDateTime = "";
		try {
			latestAlarmDateTime = alarmExtQueryService.getSysdate();//系统获取当前时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date endDate =  DateFormatUtil.transformationDate(latestAlarmDateTime);//根据系统时间字符串初始化日期
		String jssj = sdf.format(endDate);//当前时间
		// The L suffix keeps 24*3600*1000 = 86,400,000 ms in long arithmetic. The window is the 24
		// hours up to system time.
		long startDateSecond = endDate.getTime() - 24*3600*1000L;
		cal.setTimeInMillis(startDateSecond);//24小时之前
		String kssj = sdf.format(cal.getTime());//24小时之前的时间
		//号牌种类:分辆代码表[默认:01(大型汽车号牌) 预警详细信息[现在选择type:02(小型汽车号牌)]]
		String hpzl = request.getParameter("hpzl") == null || request.getParameter("hpzl").equals("no") ? "02" :request.getParameter("hpzl");//传无，不能执行该方法，所以表示不传时，默认给的是02(小型汽车)
		String hphmParam = request.getParameter("hphm");
		String hphmUTF8 = "";//车牌号码转UTF8
		 if(hphmParam != null && !"".equals(hphmParam)){
			 hphmUTF8 = StringToUTF8.URLDecoderToUTF8(hphmParam);
		 }
		 // Sign-off and feedback status go to the service as empty strings, not null.
		 String qszt = "";
		 String fkzt = "";
		//车辆布控接口调用
		 List alarmDetailList = new ArrayList();
		 AlarmExtQueryService.Alarm  alarmInfo = null;
		 HashMap<String,String> alarmDetail = new HashMap<String,String>();
		try {
			// Only the first returned alarm is mapped; any further matches are ignored.
			alarmDetailList = alarmExtQueryService.getAlarmQyeryDetail(kkbh, xzqh,bklx,kssj,jssj,hpzl,hphmUTF8,qszt,fkzt);
			if(alarmDetailList.size() >0){
				 alarmInfo = (AlarmExtQueryService.Alarm)alarmDetailList.get(0);
				 alarmDetail.put("YJXH",alarmInfo.getYjxh());
				 alarmDetail.put("KKBH",alarmInfo.getKkbh());
				 alarmDetail.put("KKMC",alarmInfo.getKkmc());
				 alarmDetail.put("HPHM",alarmInfo.getHphm());
				 alarmDetail.put("HPZL",alarmInfo.getHpzlmc());
				 alarmDetail.put("HPYS",alarmInfo.getHpys());
				 alarmDetail.put("QSZT",alarmInfo.getQszt());
				 alarmDetail.put("QSR",alarmInfo.getQsr());
				 alarmDetail.put("QSSJ",alarmInfo.getQssj());
				 alarmDetail.put("FKZT",alarmInfo.getFkzt());
				 alarmDetail.put("FKR",alarmInfo.getFkr());
				 alarmDetail.put("FKSJ",alarmInfo.getFksj());
				 alarmDetail.put("LJZT",alarmInfo.getLjzt());
				 alarmDetail.put("YJSJ",alarmInfo.getYjsj());
				 alarmDetail.put("GLBMMC",alarmInfo.getGlbmmc());
				 alarmDetail.put("BKLX",alarmInfo.getBklx());
				 alarmDetail.put("FXLX",alarmInfo.getFxlx());
				 alarmDetail.put("FXBM",alarmInfo.getFxbm());
				 // CDH is converted with String.valueOf to fit the String-valued map.
				 alarmDetail.put("CDH",String.valueOf(alarmInfo.getCdh()));
				 alarmDetail.put("GCSJ",alarmInfo.getGcsj());
				 alarmDetail.put("CLSD",alarmInfo.getClsd());
				 alarmDetail.put("GLBM", alarmInfo.getGlbm());
				 alarmDetail.put("XTSJ", alarmInfo.getXtsj());
			}
			
			String result = "";
			// alarmDetail is never null, so this branch always runs. With no alarm found, the
			// empty map is serialized as-is.
			if(alarmDetail != null){//实体类装成json格式
	        	result = FastJSONToString.toJSONString(alarmDetail);
	        }
			
			 out = response.getWriter();
	         out.write(result);
	         out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	        if(out!=null)
	        	out.close();
		}
	}
	
	
	/**
	 * 预警登记查询对外数据查询接口调用
	 * @param kkbh - 卡口编号
	 * @param xzqh - 行政区划
	 * @param bklx - 布控类型
	 * @param kssj - 开始时间（yyyy-MM-dd HH:mm:ss）
	 * @param jssj - 结束时间（yyyy-MM-dd HH:mm:ss）
	 * @param hpzl - 号牌种类
	 * @param hphm - 号牌号码
	 * @param qszt - 签收状态
	 * @param fkzt - 反馈状态
	 * @return
	 */
	public List getAlarmHistoryQuery(String[] kkbh,String xzqh,String[] bklx,String kssj,String jssj,String hpzl,
			String hphm,String qszt,String fkzt){
		   List alarmHistoryList = null;
		   try{
			   // Uses the nine-argument getAlarmList overload, which takes both start and end
			   // times plus the two status filters.
			   alarmHistoryList = alarmExtQueryService.getAlarmList(kkbh, xzqh, bklx,kssj,jssj,hpzl,hphm,qszt,fkzt);
			   
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		   return alarmHistoryList;
	}
	
	/**
	 * (车辆布控)对外查询接口
	 * （因为需要渲染卡口名称，卡口编号，卡口方向，经纬度等，视图中已存在的，所以这里手动组键）
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/getAlarmHistoryQuery")
	public void getAlarmHistoryQuery(HttpServletRequest request,HttpServletResponse response){
		 PrintWriter out = null;
		 response.setHeader("Cache-Control", "no-cache");
		 response.setContentType("text/html; charset=UTF-8");
		//卡口编号必设，多个逗号拼接，为空时代表自有卡口权限
		String[] kkbh = null;
		String kkbhParam = request.getParameter("kkbh");
		if(!"".equals(kkbhParam)  &&  kkbhParam!=null){
			kkbh = kkbhParam.split(",");
		 }
		//号牌种类:分辆代码表
		String hpzlParam = request.getParameter("hpzl");
		if(!"".equals(hpzlParam)  &&  hpzlParam!=null){
			hpzlParam = request.getParameter("hpzl");
		}else{
			hpzlParam = null;
		}
		String hphmParam = request.getParameter("hphm");
		if(!"".equals(hphmParam)  &&  hphmParam!=null){
			hphmParam = request.getParameter("hphm");
		}else{
			hphmParam = "";
		}
		//hphm号牌号码进行URL解码转UTF8
	     String hphmUTF8 = "";//车牌号码转UTF8
		 if(hphmParam != null && !"".equals(hphmParam)){
			 hphmUTF8 = StringToUTF8.URLDecoderToUTF8(hphmParam);
		 }
		 
		//布控类型
		 String bklxParam = request.getParameter("bklx");
		 String[] bklx = null;
		 if(!"".equals(bklxParam)  &&  bklxParam!=null){
			 bklx = bklxParam.split(",");
		 }
		//签收状态
		 String qsztParam = request.getParameter("qszt");
		 // The literal "no" clears a status filter to null. An absent parameter is null too, but
		 // an empty string is passed on unchanged.
		 if("no".equals(qsztParam)){
			 qsztParam = null;
		 }
		 String fkztParam = request.getParameter("fkzt");
		 if("no".equals(fkztParam)){
			 fkztParam = null;
		 }
		// Debug traces of the inputs, and later the row count and the final JSON, go to standard
		// output.
		System.out.println("前端获得传入条件:\n ");
		System.out.println("kkbh=" + kkbh + " hpzl=" + hpzlParam +" hphm=" + hphmUTF8 +" bklx=" + bklx);
		 //实例化一个日历对象
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String kssjParam = request.getParameter("kssj");
		String latestAlarmDateTime = "";
		try {
			latestAlarmDateTime = alarmExtQueryService.getSysdate();//获取系统当前时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date endDate =  DateFormatUtil.transformationDate(latestAlarmDateTime);//根据系统时间字符串初始化日期
		long startDateSecond = endDate.getTime() - 24*3600*1000L;
		cal.setTimeInMillis(startDateSecond);//24小时之前
		String kssj = sdf.format(cal.getTime());//24小时之前的时间
		// An explicit kssj replaces the 24-hour default even when it is empty, because only null
		// is checked. jssj below works the same way, with system time as its default.
		if(kssjParam != null){
			kssj = kssjParam;
		}
		//结束时间
		 String jssjParam = request.getParameter("jssj");
		 String jssj = sdf.format(endDate);//当前时间
		 if(jssjParam!=null){
			 jssj = jssjParam;
		 }
		//车辆布控接口调用
		String xzqh =null;//行政区划
		List alarmHistoryList = null;
		// Overload resolution by parameter types sends this call to the nine-argument helper
		// above, not back into this handler.
		alarmHistoryList = getAlarmHistoryQuery(kkbh,xzqh,bklx,kssj,jssj,hpzlParam,hphmUTF8,qsztParam,fkztParam);
		System.out.println("预警历史记录========= " + alarmHistoryList.size());
		//组装查询数据数据
		 List alarmResult = new ArrayList();
		 HashMap<String,String> kkbhHashMap = new HashMap<String,String>();
		 for(int i=0; i<alarmHistoryList.size();i++){
			 AlarmExtQueryService.Alarm  alarmInfo = (AlarmExtQueryService.Alarm)alarmHistoryList.get(i);
			 HashMap<String,String> alarmMap = new HashMap<String,String>();
			 alarmMap.put("YJXH", alarmInfo.getYjxh());//预警序号
			 alarmMap.put("KKBH",alarmInfo.getKkbh());//卡口编号
			 alarmMap.put("KKMC",alarmInfo.getKkmc());//卡口名称
			 alarmMap.put("BKLX",alarmInfo.getBklx());//布控类型
			 alarmMap.put("BKLXMC",alarmInfo.getBklxmc());//布控类型名称
			 alarmMap.put("HPZLMC",alarmInfo.getHpzlmc());//号牌种类
			 alarmMap.put("HPHM",alarmInfo.getHphm());//号牌号码
			 alarmMap.put("YJSJ",alarmInfo.getYjsj());//预警时间
			 alarmMap.put("FXLX",alarmInfo.getFxlx());//方向类型
			 alarmMap.put("FXBM",alarmInfo.getFxbm());//方向编码
			 alarmMap.put("GLBM",alarmInfo.getGlbm());//管理单位编码
			 alarmMap.put("GCSJ",alarmInfo.getGcsj());//过车时间
			 // Same mapping as in getExtAlarmResult, plus QSZT, the sign-off status.
			 alarmMap.put("QSZT", alarmInfo.getQszt());//签收状态
			 alarmMap.put("HPYS", alarmInfo.getHpys());//号牌颜色
			 alarmMap.put("CLSD",alarmInfo.getClsd());//车辆速度
			 alarmResult.add(alarmMap);
			 kkbhHashMap.put(alarmInfo.getKkbh(), alarmInfo.getKkbh());
		 }
		 List finalResultList = new ArrayList();
		 // Same tollgate merge as in getExtAlarmResult: matched alarms move to finalResultList,
		 // grouped in DAO row order, and unmatched alarms are dropped.
		 if(alarmHistoryList.size()>0){
			List alarmKKList = alarmOrPassExtUtilsDao.getAlarmOrPassTollgateList(kkbhHashMap);//根据kkbh条件过滤获取所有的符合过车数据的卡口列表
			//取出每个卡口，判断，循环取出的过车数据的卡口判断属于哪个卡口
			for(int m = 0; m < alarmKKList.size();m++){
				HashMap everyKK = (HashMap)alarmKKList.get(m);
				String kkbhValue = everyKK.get("KKBH").toString();
				int len = alarmResult.size();
				for(int n = 0; n < len;n++){
					HashMap everyAlarm = (HashMap)alarmResult.get(n);
					String alarmKKValue = everyAlarm.get("KKBH").toString();
					if(kkbhValue.equals(alarmKKValue)){//每个卡口都放到一起
						String kklxValue = everyKK.get("KKLX") == null ? "" :everyKK.get("KKLX").toString();
						String glbmmcValue = everyKK.get("GLBMMC") == null ? "" :everyKK.get("GLBMMC").toString();
						everyAlarm.put("GLBMMC", glbmmcValue);//管理部门名称
						everyAlarm.put("KKLX",kklxValue);//卡口类型
						String kklxmcValue = everyKK.get("KKLXMC") == null ? "" :everyKK.get("KKLXMC").toString();
						everyAlarm.put("KKLXMC",kklxmcValue);//卡口类型名称
						String sxfxbmValue = everyKK.get("SXFXBM") == null ? "" :everyKK.get("SXFXBM").toString();
						everyAlarm.put("SXFXBM", sxfxbmValue);
						String kkjdValue = everyKK.get("KKJD") == null ? "" :everyKK.get("KKJD").toString();
						everyAlarm.put("KKJD",kkjdValue);//卡口经度
						String kkwdValue = everyKK.get("KKWD") == null ? "" :everyKK.get("KKWD").toString();
						everyAlarm.put("KKWD",kkwdValue);//卡口纬度
						finalResultList.add(everyAlarm);
						// Stepping n and len back after remove(n) keeps the shifted next alarm
						// from being skipped.
						alarmResult.remove(n);
						len= len-1;
						n = n-1;
					}
				}
			}
		 }
		 
		// Both branches write the same {"total","rows"} envelope and close the writer in finally;
		// only the non-empty branch logs the JSON.
		if(finalResultList.size() >0){//标准json格式
        	String result = FastJSONToString.toJSONString(finalResultList);
        	result = "{\"total\":"+finalResultList.size()+", \"rows\":"+result+"}";
        	System.out.println("预警历史记录===" + " \n" + result);
        	try{
       		 out = response.getWriter();
                out.write(result);
                out.flush();
       	    }catch(Exception e){
       		    e.printStackTrace();
       	    }finally{
                 if(out!=null)
                 	out.close();
       	    }
        }else{
        	String result = "{\"total\":0, \"rows\":[]}";
        	try{
        		 out = response.getWriter();
                 out.write(result);
                 out.flush();
        	}catch(Exception e){
        		e.printStackTrace();
        	}finally{
                if(out!=null)
                	out.close();
        	}
        }
	}




}
