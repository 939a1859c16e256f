/*
 * Shared plumbing for proxies that forward a request to another HTTP service. The intended order
 * is: open a connection with createServiceConnection, copy the service's answer into an in-memory
 * buffer with pipe_Service2Proxy, then write status, content type, length and buffered bytes to
 * the client with pipe_Proxy2Client. The buffer has to be filled before the last step, because the
 * content length is taken from its size. The debug flag and logger are only held here for
 * subclasses to query.
 */
package com.caltazo.tgis.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StreamUtils;

/**
 * <p>
 * Description: 代理的公共部分：连接目标服务、读取服务应答、把应答转给客户端
 * </p>
 */
public abstract class AbstractProxy {
	// 日志中显示的应答数据最大长度
	private static final int ABBREVIATORY_LENGTH = 200;

	private Boolean debug;
	private Logger logger;

	public AbstractProxy(Boolean debug, Logger logger) {
		this.debug = debug;
		this.logger = logger;
	}

	public boolean isDebugMode() {
		// Boolean.TRUE.equals treats a null flag as false instead of failing on unboxing.
		return Boolean.TRUE.equals(debug);
	}

	public Logger getLogger() {
		return logger;
	}

	protected String getRequestInfo(HttpServletRequest request) {
		return new StringBuilder("[").append(request.getRemoteAddr()).append("]")
				.append(request.getRequestURI()).toString();
	}

	protected HttpURLConnection createServiceConnection(URL url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		// Enables writing a request body to the connection; nothing is sent by this setting alone.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	protected void pipe_Service2Proxy(HttpURLConnection conn, ByteArrayOutputStream buffer) throws IOException {
		// Status 400 and above is read from the error stream, since getInputStream throws on such
		// codes; when the chosen stream is null the buffer is left as it was.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return;
		}
		try {
			StreamUtils.copy(in, buffer);
		} finally {
			in.close();
		}
	}

	protected void pipe_Proxy2Client(HttpServletResponse response, HttpURLConnection conn,
			ByteArrayOutputStream buffer) throws IOException {
		response.setStatus(conn.getResponseCode());
		if (conn.getContentType() != null) {
			response.setContentType(conn.getContentType());
		}
		// The length comes from the buffered bytes rather than the service's header, so it matches
		// what is written below.
		response.setContentLength(buffer.size());
		OutputStream out = response.getOutputStream();
		buffer.writeTo(out);
		out.flush();
	}

	/**
	 * Keeps the first 200 characters and appends ..., so 250 characters become 203; null and text
	 * of 200 or fewer characters come back unchanged.
	 */
	protected String getAbbreviatoryInfo(String info) {
		if (info == null || info.length() <= ABBREVIATORY_LENGTH) {
			return info;
		}
		return info.substring(0, ABBREVIATORY_LENGTH) + "...";
	}
}
