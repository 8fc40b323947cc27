/*
 * Sends HTTP requests and returns the response body as UTF-8 text, using one shared, lazily
 * created instance. httpDoPost url-encodes a map into a form body and writes it. httpDoGet opens
 * the connection with the default method. Both hand the connection to read, which sets the
 * timeouts, drains the stream and decodes it. Any exception is logged through LogUtil and turned
 * into a null return, so every caller must check for null.
 */
package com.vallanor.impay.laterpay;

import com.vallanor.impay.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求：POST 表单或 GET，返回 UTF-8 的应答内容；网络失败时返回 null
 */
public class HttpClientManager {

	private static HttpClientManager instance;

	/**
	 * Synchronized, so two threads making the first call still share a single instance.
	 */
	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	public String httpDoPost(String url, HashMap map) {
		StringBuilder form = new StringBuilder();
		try {
			// Keys and values pass through String.valueOf, so a null value is sent as the text
			// "null". Pairs follow the HashMap's iteration order, not the order they were
			// inserted. For example {a=1, b="x y"} gives "a=1" and "b=x+y", because URLEncoder
			// turns a space into '+'.
			for (Object o : map.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// Puts '&' only between pairs; an empty map sends an empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtil.printError("httpDoPost " + url + ": " + e.getMessage());
			return null;
		}
	}

	public String httpDoGet(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			LogUtil.printError("httpDoGet " + url + ": " + e.getMessage());
			return null;
		}
	}

	private String read(HttpURLConnection conn) throws Exception {
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// HttpURLConnection throws here when the status is an HTTP error (400 or above), and that
		// ends as a null return from the caller.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads 4096-byte chunks until read returns -1 at end of stream.
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
