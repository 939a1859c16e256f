/*
 * Serves theme map images over HTTP; GET and POST both parse the request parameters into a
 * ThemeMap and draw into a new image of the requested size. The response is either the raw image
 * or an XML document that points at a cached copy. Drawing goes through ThemeRender, which picks
 * the renderer from the THEMETYPE value. The renderer's callback text is sent back only in the XML
 * form.
 */
package com.caltazo.tgis.theme.services;

import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.render.ThemeRender;
import com.caltazo.tgis.utils.ImageHelper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThemeServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Most parameters are read case-insensitively, but Zoom and callbacktype come from the raw
	 * request under exact names. Absent parameters leave the ThemeMap's own values in place. Bad
	 * numbers in THEMETYPE, WIDTH, HEIGHT, BOX, Zoom, X or Y throw NumberFormatException, but a
	 * bad RESOLUTION is ignored.
	 */
	public ThemeMap getThemeMapFromRequest(HttpServletRequest request) {

		ThemeMap map = new ThemeMap(request);

		// 输入theme图类型
		if (map.getIgnoreCaseParameter("THEMETYPE") != null) {
			map
					.setType(Long.parseLong(map
							.getIgnoreCaseParameter("THEMETYPE")));
		}

		// 输入分辨率
		if (map.getIgnoreCaseParameter("RESOLUTION") != null) {
			try {
				map.setResolution(Double.parseDouble(map
						.getIgnoreCaseParameter("RESOLUTION")));
			} catch (Exception ex) {

			}

		}
		// 图像类型
		String strFormat = map
				.getIgnoreCaseParameter("FORMAT");
		if (strFormat != null && !strFormat.equalsIgnoreCase("")) {
			map.setStrFormat(strFormat);
		}
		// 图像宽度
		String strWidth = map
				.getIgnoreCaseParameter("WIDTH");
		if (strWidth != null) {
			map.setIWidth(Integer.parseInt(strWidth));
		}
		// 图像高度
		String strHeight = map
				.getIgnoreCaseParameter("HEIGHT");
		if (strHeight != null) {
			map.setIHeight(Integer.parseInt(strHeight));
		}
		// 图像范围
		String strBOX = map.getIgnoreCaseParameter("BOX");
		if (strBOX != null) {
			// BOX needs at least four comma-separated numbers, and the corners may come in either
			// order. For example, 10,20,5,8 gives minX 5, minY 8, maxX 10 and maxY 20.
			StringTokenizer pStoke = new StringTokenizer(strBOX, ",");
			double[] lonlats = new double[pStoke.countTokens()];
			for (int i = 0; i < lonlats.length; i++) {
				lonlats[i] = Double.parseDouble(pStoke.nextToken());
			}
			map.setDminX(Math.min(lonlats[0], lonlats[2]));
			map.setDminY(Math.min(lonlats[1], lonlats[3]));
			map.setDmaxX(Math.max(lonlats[0], lonlats[2]));
			map.setDmaxY(Math.max(lonlats[1], lonlats[3]));
		}
		// 取得缩放等级 Zoom
		String strZoom = map.getHttpServletRequest().getParameter(
				"Zoom");
		if (strZoom != null) {
			map.setZoom(Integer.parseInt(strZoom));
		}
		// 取得 X
		String strX = map.getIgnoreCaseParameter("X");
		if (strX != null) {
			map.setX(Integer.parseInt(strX));
		}
		// 取得 Y
		String strY = map.getIgnoreCaseParameter("Y");
		if (strY != null) {
			map.setY(Integer.parseInt(strY));
		}
		// 设置回调类型
		String callBackType = map.getHttpServletRequest().getParameter(
				"callbacktype");
		if (callBackType != null) {
			map.setCallBackType(callBackType);
		}
		return map;
	}

	/**
	 * 返回XML对象
	 * 
	 * @param request
	 * @param response
	 * @param map
	 * @param image
	 * @param callbackdata
	 * @throws ServletException
	 * @throws IOException
	 */
	private void postBackXML(HttpServletRequest request,
			HttpServletResponse response, ThemeMap map, BufferedImage image,
			String callbackdata) throws ServletException, IOException {
		// The second setContentType call replaces this one and adds the UTF-8 charset.
		response.setContentType("text/xml");
		// 设置字符为UTF-8
		response.setContentType("text/xml; charset=UTF-8"); // 这样可以处理字符
		// 清理缓存图片
		map.deleteCache();
		String path = request.getContextPath();
		// web绝对地址
		String basePath = request.getScheme() + "://"
				+ request.getServerName() + ":" + request.getServerPort()
				+ path + "/";
		// The name joins the session id with the current time in milliseconds. getName on the
		// format keeps only its last path segment, so a format of a/png adds just png.
		String imgName = request.getSession().getId() + "_"
				+ (new Date().getTime()) + "." + new File(map.getStrFormat()).getName();
		// The URL is built from the request's scheme, host, port and context path plus the
		// epgis/cache folder. The file itself goes to the local path that ThemeMap derives from
		// the same name.
		String imgWebPath = basePath + "epgis/cache/" + imgName;
		String imgLocalPath = map.getImgLocalPath(imgName);
		File outFile = new File(imgLocalPath);
		if (!outFile.exists()) {
			outFile.createNewFile();
		}
		FileOutputStream outStream = new FileOutputStream(outFile);
		ImageHelper.writeToOut(image, outStream, map.getStrFormat());

		StringBuffer xml = new StringBuffer("");
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<Theme author=\"mapdev\" Version=\"1.0\">");
		xml.append("<image url=\"" + imgWebPath + "\"></image>");
		// The callback text is JSON from GeometryRender or provider data from HotSpotRender, and
		// CDATA keeps it from being read as XML markup.
		if (callbackdata != null) {
			xml.append("<callbackdata><![CDATA[");
			xml.append(callbackdata);
			xml.append("]]></callbackdata>");
		}

		xml.append("</Theme>");
		PrintWriter out = response.getWriter();
		out.print(xml);
	}

	private void postBackImage(HttpServletResponse response,
			ThemeMap map, BufferedImage image) throws ServletException,
			IOException {
		// The content type is image/ plus the lower-cased format, so PNG gives image/png.
		response.setContentType("image/" + map.getStrFormat().toLowerCase());
		ServletOutputStream pOut = response.getOutputStream();
		ImageHelper.writeToOut(image, pOut, map.getStrFormat());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ThemeMap map = getThemeMapFromRequest(request);
		// Width, height and image type all come from the parsed map, so a missing WIDTH or HEIGHT
		// uses the ThemeMap's existing value.
		BufferedImage image = new BufferedImage(map.getIWidth(), map
				.getIHeight(), map.getImageType());

		String callbackdata = drawImage(map, image);

		if ("xml".equals(map.getCallBackType()))
		{// 返回xml
			postBackXML(request, response, map, image, callbackdata);
		} else {// 默认直接返回图片
			postBackImage(response, map, image);
		}
	}

	public String drawImage(ThemeMap pReq, BufferedImage image) {
		// The hints are set before the renderer runs, so they apply to everything it draws. The
		// graphics is disposed afterwards, and only the callback text is returned; the pixels stay
		// in the passed image.
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		
		ThemeRender render = new ThemeRender(pReq.getType());
		String temp = render.render(pReq, g);
		g.dispose();
		return temp;
	}
}
