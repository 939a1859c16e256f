/*
 * Serves the external track-analysis endpoints under /extapi/gjfx: a four-character image code
 * kept in the session, a vehicle track query, a per-KKBH pass summary, and a fixed-point road
 * forecast call. The two analysis endpoints share one flow. getAnalysisParamters reads the
 * analysis_condition JSON, and passExtQueryService.getVehtracks returns TfcPass records.
 * alarmOrPassExtUtilsDao then looks up details for every distinct KKBH, and a nested loop copies
 * those details into the matching pass maps. Results go out as a {"total", "rows"} JSON text, and
 * exceptions inside the try blocks are printed rather than reported to the client.
 * getVerificationCodeText returns a code only after getVerificationCode has stored "piccode" in
 * the same session.
 */
package com.caltazo.tgis.extapi.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.dao.AlarmOrPassExtUtilsDao;
import com.caltazo.tgis.dao.VehicleAnalysisDao;
import com.caltazo.tgis.utils.StringToUTF8;
import com.tmri.exp.extapi.PassExtQueryService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/extapi/gjfx")
public class VehicleAnalysisExtController {

	@Autowired
	private VehicleAnalysisDao vehicleAnalysisDao;
	
	@Autowired
	private AlarmOrPassExtUtilsDao alarmOrPassExtUtilsDao;
	
	@Resource
	private PassExtQueryService passExtQueryService;
	
	/**
	 * Picks four random characters from the 36 uppercase letters and digits and draws them on a
	 * 68x18 RGB image. It stores the same text in the session under "piccode" and streams the
	 * image as JPEG.
	 */
	@RequestMapping("/getVerificationCode")
	public void getVerificationCode(HttpServletRequest request,HttpServletResponse response) {
		
		response.setHeader("Cache-Control", "no-cache");
		response.setContentType("image/jpeg");
		
		BufferedImage img = new BufferedImage(68, 18, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		Random r = new Random();
		Color c = new Color(200, 150, 255); 
		g.setColor(c);
		g.fillRect(0, 0, 68, 22);
		StringBuffer sb = new StringBuffer(); 
		char[] ch = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").toCharArray();  
		int len = ch.length,index;
		for (int i = 0; i < 4; i++) {
			 // nextInt(36) yields 0..35, so each character is one of A-Z or 0-9, and repeats are
			 // possible.
			 index = r.nextInt(len);
			// Each character gets its own random colour, with red in 0..87, green in 0..187 and
			// blue in 0..254.
			g.setColor(new Color(r.nextInt(88), r.nextInt(188), r.nextInt(255)));
			g.setFont(new Font("Arial",Font.BOLD | Font.ITALIC,16));
			// x = i*16+3 places the four characters at 3, 19, 35 and 51 on a shared baseline at
			// y=16.
			g.drawString(ch[index]+"", (i * 16) + 3, 16);
			sb.append(ch[index]);
		}
		
		try {
			// The session attribute is set before the image is written, so the text is stored even
			// if streaming the JPEG fails.
			request.getSession().setAttribute("piccode", sb.toString());
			ImageIO.write(img, "JPG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取图像验证码内容
	 * @param request
	 * @param response
	 */
	@RequestMapping("/getVerificationCodeText")
	public void getVerificationCodeText(HttpServletRequest request,HttpServletResponse response) {
		// Reads back the text that getVerificationCode stored in this session and writes it as the
		// response body. The writer is closed in finally whether or not the write succeeds.
		String piccode = (String) request.getSession().getAttribute("piccode");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(piccode);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 获取轨迹分析参数
	 * @param request
	 * @return
	 */
	public String[] getAnalysisParamters(HttpServletRequest request){
		// Parses the analysis_condition request parameter with fastjson and returns a five-slot
		// array in fixed order: [0] query_car_license after StringToUTF8 decoding, [1]
		// query_license_type, [2] query_start_date, [3] query_end_date, [4] query_reason. Callers
		// index by these positions, and getString returns null for an absent key.
		String trackQueryJSON = request.getParameter("analysis_condition");
		System.out.println("trackQueryJSON "+ trackQueryJSON);
		JSONObject trackQueryCondition = JSON.parseObject(trackQueryJSON);
		String[] reqParamters = new String[5];
		
		String hphm = trackQueryCondition.getString("query_car_license");
		String hphmUTF8 = "";
		hphmUTF8 = StringToUTF8.URLDecoderToUTF8(hphm);
		reqParamters[0] = hphmUTF8;
		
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
	
	/**
	 * 查询轨迹查询 获取 过车通行轨迹接口
	 * @param request
	 * @param response
	 */
	@RequestMapping("/getTrackPathQuery")
	public void getTrackQueryResults(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter out = null;
		response.setHeader("Cache-Control", "no-cache");
		response.setContentType("text/html; charset=UTF-8");
		try {
			String[] reqParameters = getAnalysisParamters(request);
			// getVehtracks takes the license type before the plate, so reqParameters[1] is passed
			// ahead of [0]. The last two arguments are null.
			List pathResultList = passExtQueryService.getVehtracks(reqParameters[1],
					reqParameters[0], reqParameters[2],
					reqParameters[3], null, null);
			
			List passList = new ArrayList();
			
			// Each KKBH maps to itself, so the map holds each distinct KKBH once however many
			// passes share it. For example, passes at A, B, A give two keys. The map is the DAO
			// lookup argument.
			HashMap<String, String> kkbhHashMap = new HashMap<String, String>(); 
			// Each TfcPass becomes a string map with GCXH, an empty CLLX, KKBH, HPHM and GCSJ, and
			// passList keeps the getVehtracks order.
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
			// The DAO is queried only when there is at least one pass. With none, finalResultList
			// stays empty and the zero-total JSON is written.
			if(pathResultList.size()>0){
				/**
				 * 根据卡口ID获取卡口信息
				 */
				List passKKList = alarmOrPassExtUtilsDao.getAlarmOrPassTollgateList(kkbhHashMap);
				// The outer loop runs over DAO rows and the inner loop over passes not yet
				// matched. finalResultList is therefore ordered by DAO row, keeping pass order
				// within each row. A pass whose KKBH matches no DAO row is left out of the result.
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
							// Nullable detail fields become "", while KKMC is copied into both
							// KKMC and KKJC.
							String kklx = kkInfo.get("KKLX")==null ? "":kkInfo.get("KKLX").toString();
							passInfo.put("KKLX", kklx);
							
							String sxfxbm = kkInfo.get("SXFXBM")==null ? "":kkInfo.get("SXFXBM").toString();
							passInfo.put("SXFXBM", sxfxbm );
							
							String kkmc = kkInfo.get("KKMC").toString();
							passInfo.put("KKMC", kkmc);
							passInfo.put("KKJC", kkmc);
							
							String glbm = kkInfo.get("GLBM")==null ? "":kkInfo.get("GLBM").toString();
							passInfo.put("GLBM", glbm);
							
							
							//此处需要判断经度、纬度是否存在
							String kkjd = kkInfo.get("KKJD")==null ? "":kkInfo.get("KKJD").toString();
							String kkwd = kkInfo.get("KKWD")==null ? "":kkInfo.get("KKWD").toString();
							passInfo.put("KKJD", kkjd);
							passInfo.put("KKWD", kkwd);
							// The matched pass is then removed, and len and n are decremented so
							// the next iteration revisits index n, which now holds the following
							// pass. For example, with len 3 and a match at n=1, len becomes 2 and
							// n becomes 0, and the loop then examines the former index 2. Removal
							// also means a pass is added at most once even if two DAO rows share a
							// KKBH.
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
				// The second argument enables pretty printing. The JSON array is wrapped by string
				// concatenation, and total is the number of matched passes.
				String jsonStr = JSON.toJSONString(finalResultList,true);
				result = "{\"total\":"+finalResultList.size()+", \"rows\":"+jsonStr+"}";
			}else{
				result = "{\"total\":0, \"rows\":[]}";
			}
			out = response.getWriter();
			
			out.write(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 过车通行卡口频次统计功能实现
	 * @param request
	 * @param response
	 */
	@RequestMapping("/passTollgateFrequency")
	public void passTollgateFrequency(HttpServletRequest request,HttpServletResponse response) {
		// Runs the same query and KKBH matching as getTrackQueryResults, but each pass map starts
		// with only KKBH before the details are added. The enriched list is then handed to
		// ListGroup.getListByGroup, and total is the size of the list it returns.
		PrintWriter out = null;
		response.setHeader("Cache-Control", "no-cache");
		response.setContentType("text/html; charset=UTF-8");
		try {
			String[] reqParameters = getAnalysisParamters(request);
			
			List passList = new ArrayList();
			List passResultList = passExtQueryService.getVehtracks(reqParameters[1],
					reqParameters[0], reqParameters[2],
					reqParameters[3], null, null);
			
			HashMap<String, String> kkbhHashMap = new HashMap<String, String>(); 
			for(int i = 0; i < passResultList.size();i++){
				PassExtQueryService.TfcPass tfcPass = (PassExtQueryService.TfcPass)passResultList.get(i);
				HashMap<String,String> tfcMap = new HashMap<String, String>();
				tfcMap.put("KKBH", tfcPass.getKkbh());
				kkbhHashMap.put(tfcPass.getKkbh(), tfcPass.getKkbh());
				passList.add(tfcMap);
			}
			List passOriginalList = new ArrayList();
			if(passResultList.size()>0){
				/**
				 * 根据卡口ID获取卡口信息
				 */
				List passKKList = alarmOrPassExtUtilsDao.getAlarmOrPassTollgateList(kkbhHashMap);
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
							String kklx = kkInfo.get("KKLX")==null ? "":kkInfo.get("KKLX").toString();
							passInfo.put("KKLX", kklx);
							
							String sxfxbm = kkInfo.get("SXFXBM")==null ? "":kkInfo.get("SXFXBM").toString();
							passInfo.put("SXFXBM", sxfxbm );
							
							String kkmc = kkInfo.get("KKMC").toString();
							passInfo.put("KKMC", kkmc);
							passInfo.put("KKJC", kkmc);
							
							String glbm = kkInfo.get("GLBM")==null ? "":kkInfo.get("GLBM").toString();
							passInfo.put("GLBM", glbm);
							
							//此处需要判断经度、纬度是否存在
							String kkjd = kkInfo.get("KKJD")==null ? "":kkInfo.get("KKJD").toString();
							String kkwd = kkInfo.get("KKWD")==null ? "":kkInfo.get("KKWD").toString();
							passInfo.put("KKJD", kkjd);
							passInfo.put("KKWD", kkwd);
							// The matched pass is removed and the index rewound exactly as in
							// getTrackQueryResults, so each pass enters passOriginalList at most
							// once.
							passOriginalList.add(passInfo);
							
							//如果此条数据已经有效填入到最终结果列表，则删除此条重复信息
							passList.remove(n);
							len--;	//数据长度变小
							n--; 	//修改位置，避免数据溢出 
						}
						
					}
				}
			}
			// These keys are passed to the grouping call along with "KKBH" as the key field and
			// "PASS_TOTALS" as the last argument.
			String[] commonFields = {"KKMC","GLBM","KKJC","KKLX","SXFXBM","KKJD","KKWD","KKBH"};
			List passGroupList = ListGroup.getListByGroup(passOriginalList, "KKBH", "", commonFields, "PASS_TOTALS");
			String result = "";
			if(passGroupList.size() >0){
				String jsonStr = JSON.toJSONString(passGroupList,true);
				result = "{\"total\":"+passGroupList.size()+", \"rows\":"+jsonStr+"}";
				System.out.println("过车通行卡口统计结果=== \n"+result);
			}else{
				result = "{\"total\":0, \"rows\":[]}";
			}
			out = response.getWriter();
			
			System.out.println("查询结果===== "+result);
			out.write(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (out != null) {
				out.close();
			}
		}
	}
	/**
	 * Ignores the request and calls vehicleAnalysisDao.recursionCalcForeCastRoadByNetWork with a
	 * fixed coordinate pair held as strings and 2000.0, discarding its result. It then replies
	 * with fixed text. The DAO call sits outside the try block, so an exception from it is not
	 * caught here.
	 */
	@RequestMapping("/foreCastRoadByNetWork")
	public void recursionCalcForeCastRoadByNetWork(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter out = null;
		response.setHeader("Cache-Control", "no-cache");
		response.setContentType("text/html; charset=UTF-8");
		String[] tollgatePoint = {"117.04667","36.731508"};
		vehicleAnalysisDao.recursionCalcForeCastRoadByNetWork(tollgatePoint, 2000.0);
		try {
		out = response.getWriter();
		String result = "测试请求";
		out.write(result);
		out.flush();
		} catch (Exception e) {
		e.printStackTrace();
		}finally {
		if (out != null) {
			out.close();
		}
		}
		}
}
