/*
 * Opens an HttpURLConnection with 30-second timeouts and reads its whole response body as UTF-8
 * text, closing the connection afterwards.
 */
package com.vallanor.impay.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的HTTP GET：取连接，读回应文本
 */
public class HttpUtils {

	/** 打开连接；地址不对时为null */
	public static HttpURLConnection getConnection(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			return connection;
		} catch (Exception e) {
			LogUtil.printError(e.toString());
			return null;
		}
	}

	public static String getJsonFromServer(HttpURLConnection connection) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body comes back as one joined line.
				sb.append(line);
			}
			return sb.toString();
		} finally {
			// Runs even when reading fails, so the reader is closed and the connection dropped
			// either way.
			reader.close();
			connection.disconnect();
		}
	}
}
