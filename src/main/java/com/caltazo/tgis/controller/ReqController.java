/*
 * Dispatches /req to a controller method chosen by request parameters. req builds a fully
 * qualified class name inside this package, and execMethod then loads that class, fetches its
 * Spring bean and calls the named method by reflection with the current request and response.
 */
package com.caltazo.tgis.controller;

import com.caltazo.tgis.utils.SpringContextUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ReqController {

	/**
	 * 按参数 class 和 method 调用本包下控制器的方法
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@RequestMapping("/req")
	public void req(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String className = request.getParameter("class");
		String classMethod = request.getParameter("method");
		// If either parameter is absent, the method returns without writing anything, so the
		// response body stays empty.
		if (className == null || classMethod == null)
			return;
		// The class name is appended to the package prefix, e.g. class=ThemeController gives
		// com.caltazo.tgis.controller.ThemeController.
		String classPath = "com.caltazo.tgis.controller.".concat(className);
		execMethod(classPath, classMethod, request, response);

	}

	/**
	 * 反射执行方法
	 * 
	 * @param classPath
	 * @param method
	 * @param r
	 * @param s
	 */
	private void execMethod(String classPath, String method, HttpServletRequest r, HttpServletResponse s) {
		try {
			Class c = Class.forName(classPath);
			Object obj = SpringContextUtil.getApplicationContext().getBean(c);
			// Only public methods taking exactly (HttpServletRequest, HttpServletResponse) match,
			// and getMethod also finds inherited public methods.
			Method m = c.getMethod(method, HttpServletRequest.class, HttpServletResponse.class);
			m.invoke(obj, r, s);
		} catch (Exception ex) {
			// Any failure is only printed, so the caller gets no error status: an unknown class, a
			// missing bean or method, or an exception thrown by the target, which arrives wrapped
			// in InvocationTargetException.
			System.out.println("classPath:" + classPath + " " + "method:" + method + "");
			ex.printStackTrace();
		}

	}

}
