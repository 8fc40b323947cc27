/*
 * Fetches a URL with HttpURLConnection's default GET and reads the whole body into memory before
 * decoding it with the caller's charset.
 */
package com.melrefen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 GET 请求一个地址，返回按给定字符集解码的内容
 */
public class HttpConnection {

	public String getHttpConnection(String url, String charset) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// For an error status, getInputStream throws an IOException here, before the try block.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, so the loop copies the body in chunks of
			// up to 4096 bytes.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException.
			return new String(out.toByteArray(), charset);
		} finally {
			// The stream is closed and the connection dropped even when reading or decoding fails.
			in.close();
			connection.disconnect();
		}
	}
}
