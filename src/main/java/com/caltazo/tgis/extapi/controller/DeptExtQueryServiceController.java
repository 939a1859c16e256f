/*
 * Serves /extapi/getDistrict: asks DeptExtQueryService for the districts of a department code and
 * writes them as a list of text/value maps through Utils.writeToResponse.
 */
package com.caltazo.tgis.extapi.controller;

import com.caltazo.tgis.utils.Utils;
import com.tmri.exp.extapi.DeptExtQueryService;
import com.tmri.share.frm.bean.Code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/extapi")
public class DeptExtQueryServiceController {

	//部门对外查询接口
	@Resource
	private DeptExtQueryService  deptExtQueryService;
	
	@RequestMapping(value="/getDistrict")
	public void getDistrict(HttpServletRequest request,HttpServletResponse response){
		String glbm = request.getParameter("glbm");
		try {
			List list = deptExtQueryService.getDistrict(glbm);
			// A null service result is answered with an empty list rather than an error.
			if(list==null) {
				Utils.writeToResponse(response, new ArrayList());
				return;
			}
			//封装前台需要的数据
			List newList = new ArrayList();
			// Each non-null Code becomes {text: getDmsm1, value: getDmz}; null entries are
			// skipped.
			for(int i=0,j=list.size();i<j;i++) {
				Code code = (Code)list.get(i);
				if(code!=null) {
					HashMap map = new HashMap();
					map.put("text",code.getDmsm1());
					map.put("value",code.getDmz());
					newList.add(map);
				}
			}
			Utils.writeToResponse(response, newList);
		}catch(Exception e) {
			e.printStackTrace();
			// Any exception is printed and answered with status 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
