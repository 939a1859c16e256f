/*
 * Serves /kkgl/getMisLayerDatas by picking a data-access bean by name at request time and writing
 * whatever list that bean returns to the response.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.dao.MISTableLayerDao;
import com.caltazo.tgis.utils.SpringContextUtil;
import com.caltazo.tgis.utils.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/kkgl")
public class MISTableLayerController {

	@RequestMapping("/getMisLayerDatas")
	public void getMisLayerDatas(HttpServletRequest request,HttpServletResponse response){
		
		// 按请求参数 implclass 取出对应的数据访问 bean
		String implClass = request.getParameter("implclass");
		// The implclass value is used as a bean name, and the object found must implement
		// MISTableLayerDao or the cast throws ClassCastException.
		MISTableLayerDao misTableDao = (MISTableLayerDao) SpringContextUtil.getBean(implClass);
		// The whole request is handed to the DAO, so it reads any further query parameters itself.
		List list = misTableDao.getLayerDatas(request);
		Utils.writeToResponse(response, list);
	}
	
	
}
