/*
 * Reads a URL-encoded form body from a stream to its end as UTF-8 and stores each decoded name and
 * value in an insertion-ordered map, which getParameter and getParams then read.
 */
package com.caltazo.tgis.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * <p>
 * Description: 从 application/x-www-form-urlencoded 请求体（UTF-8）中解析出的参数
 * </p>
 */
public class HttpParameters {
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public static HttpParameters createInstance(InputStream in) throws IOException {
		HttpParameters parameters = new HttpParameters();
		// Empty pieces from a leading, trailing or doubled & are skipped.
		for (String pair : StreamUtils.copyToString(in, Charset.forName("UTF-8")).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Splits at the first =, so a=b=c gives name a and value b=c; a pair with no = gets an
			// empty value. A repeated name keeps its last value but its first position.
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			parameters.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return parameters;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
