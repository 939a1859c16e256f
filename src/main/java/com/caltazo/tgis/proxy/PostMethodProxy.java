/*
 * Relays a client POST to a remote service. doPost reads form parameters from the request body and
 * takes the target address from the proxyurl parameter. It then opens a POST connection, trying up
 * to three times. getPostParameters merges the query-string parameters into the body parameters
 * and writes them URL-encoded to the service. The inherited pipe helpers buffer the service reply
 * and write it back to the client. Every failure path answers 400, warnings are logged only in
 * debug mode, and the connection is disconnected in a finally block once forwarding is done.
 */
package com.caltazo.tgis.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Description: 通过代理方式，实现对远程服务的调用
 * </p>
 */
public class PostMethodProxy extends AbstractProxy {
	public PostMethodProxy(Boolean debug, Logger logger) {
		super(debug, logger);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// 1. 从HTTP Post方式提交的请求体中提取数据：
		HttpParameters requestParams = HttpParameters.createInstance(request. getInputStream());
		// A missing proxyurl ends the request with 400 before any connection is attempted.
		String pServURLString = requestParams.getParameter("proxyurl");
		if (pServURLString == null) {
			if (isDebugMode()) {
				getLogger().warning(new StringBuilder(getRequestInfo(request))
					.append(";").append("[url]参数缺失").toString());
			}
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if (isDebugMode()) {
			getLogger().info(new StringBuilder(getRequestInfo(request))
			    .append(";").append("Target URL[")
			    .append(pServURLString).append("]")
			    .toString());
		}

		// 2. 基于从服务端提取的URL生成Java.Net可接受的URL对象，并用其连接URL目标：
		URL pServiceURL = null;
		HttpURLConnection pServiceConn = null;
		{
			// Each exception from createServiceConnection uses up one attempt, and a success
			// breaks out of the loop. After three failures pServiceConn stays null and is handled
			// by the check below.
			int iTryTimes = 3;
			try {
				// A malformed address throws here, outside the retry loop, so it is answered with
				// 400 without any retry.
				pServiceURL = new URL(pServURLString);
				while( iTryTimes > 0 ){
					try{
						pServiceConn = createServiceConnection(pServiceURL, "POST");
						break;
					} catch (Exception e) {
						--iTryTimes;
						// No action
					}
				}
			} catch (Exception e) {
				if (isDebugMode()) {
					getLogger().warning(new StringBuilder(getRequestInfo(request))
						.append(";").append("URL格式非法").toString());
				}
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			if( pServiceConn == null ){
				if (isDebugMode()) {
					getLogger().warning(new StringBuilder(getRequestInfo(request))
						.append(";").append("与目标服务器连接失败").toString());
				}
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}
		
		
		try{
			// 4. 调用服务返回。
			getPostParameters(request, requestParams, pServiceConn);
			// Buffering lets the same bytes be sent to the client and, in debug mode, decoded as
			// UTF-8 for the log.
			ByteArrayOutputStream pProxyReceivedBuffer = new ByteArrayOutputStream(1024);
			pipe_Service2Proxy(pServiceConn, pProxyReceivedBuffer);
			pipe_Proxy2Client(response, pServiceConn ,pProxyReceivedBuffer);
			if (isDebugMode()) {
				getLogger().info(new StringBuilder(getRequestInfo(request))
				    .append(";").append("Received Data[")
				    .append(getAbbreviatoryInfo(pProxyReceivedBuffer.toString("UTF-8")))
				    .append("]").toString());
			}
		} catch( IOException e){
			if (isDebugMode()) {
				getLogger().info(new StringBuilder(getRequestInfo(request))
					.append(";").append("处理异常[")
					.append(e.getLocalizedMessage()).append("]").toString());
			}
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} finally {
			// This runs after success and after an IOException, so the connection is released on
			// both paths.
			pServiceConn.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String,String> getHash(String parameters) throws IOException {
		HashMap hm = new HashMap();
		if (parameters == null)
			return hm;
		String[] pairs = parameters.split("&");
		for (int i=0; i<pairs.length; i++) {
			String[] pair = pairs[i].split("=", 2);
			if (pair.length>1) {
				hm.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
			} else {
				hm.put(pair[0],"");
			}
		}
		return hm;
	}

	@SuppressWarnings("unchecked")
	protected void getPostParameters(HttpServletRequest request,
			HttpParameters requestParams, HttpURLConnection pServiceConn)
			throws IOException {
		
		// 3. 将Query String中的参数并入请求参数，一并传给服务：
		HashMap<String,String> getParams = this.getHash(request.getQueryString());
		if( getParams != null){
			// putAll replaces existing keys, so a query-string value overrides a body value of the
			// same name in that map.
			requestParams.getParams().putAll(getParams);
		}

		Iterator names = requestParams.getParams().keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while(names.hasNext()) {
			Object name = names.next();
			String value = requestParams.getParameter(String.valueOf(name));
			// Every pair gets a trailing &, so two parameters are sent as "a=1&b=2&". With no
			// parameters the body is empty.
			value = URLEncoder.encode(value, "UTF-8");
			sb.append(name + "=" + value + "&");
		}

		// 发送Post数据包：
		String strSendData = sb.toString();
		// Content-Length is the UTF-8 byte count, so non-ASCII values are measured correctly. Both
		// headers must be set before getOutputStream, because HttpURLConnection rejects request
		// properties once it has connected.
		byte[] bPart = strSendData.getBytes("UTF-8");
		pServiceConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		pServiceConn.setRequestProperty("Content-Length",Integer.toString(bPart.length));
		
		// 发送需要传递给Proxied服务的Post数据：
		OutputStream pServiceOS = pServiceConn.getOutputStream();
		pServiceOS.write(bPart);
		pServiceOS.flush();
	}
	
	/**
	 * Sends a single form field, xml, holding the URL-encoded text, so "<a/>" goes out as
	 * xml=%3Ca%2F%3E. It uses the same header and write order as getPostParameters.
	 */
	protected void pipe_Proxy2Service(HttpServletRequest request,
			String pProxySendXML, HttpURLConnection pServiceConn)
			throws IOException {
		// 发送Post数据包：
		String strSendData = new StringBuilder("xml=")
				.append(URLEncoder.encode(pProxySendXML, "UTF-8")).toString();
		byte[] bPart = strSendData.getBytes("UTF-8");
		
		pServiceConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		pServiceConn.setRequestProperty("Content-Length", Integer
				.toString(bPart.length));
		
		// 发送需要传递给Proxied服务的Post数据：
		OutputStream pServiceOS = pServiceConn.getOutputStream();
		pServiceOS.write(bPart); // 服务应该能从Post数据的xml=中提取待传入数据：
		pServiceOS.flush();
	}
}
