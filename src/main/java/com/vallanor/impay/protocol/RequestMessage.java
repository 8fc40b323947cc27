/*
 * Base for outgoing HTTP requests; subclasses give the full request string through
 * getRequsetString. One excute fetches through HttpUtils and throws on failure. The other cuts the
 * query part after '?' and POSTs it as a form body. It returns the UTF-8 response text, an empty
 * string when there is no '?', or null on an I/O failure.
 */
package com.vallanor.impay.protocol;

import android.util.Log;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.utils.HttpUtils;
import com.vallanor.impay.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * HTTP请求的封装类， 需要发送HTTP请求的类必须继承自该类
 */
public abstract class RequestMessage implements MessageIF {
    public static final String BASE_REQUEST_URL = Constants.URL+"/web/phone"; // 基本手机接口地址
    
    /**
	 * 执行Http请求，返回String,不对返回数据进行获取工作，全权有调用者管理
	 * 
	 * @return 字符串返回报文
	 * @throws Exception
	 */
	public String excute() throws Exception {
		HttpURLConnection connection = HttpUtils
				.getConnection(getRequsetString());
		// A null connection becomes an exception with a network-error message, so callers always
		// get either text or an exception.
		if (null == connection) 
			throw new Exception("网络异常");
		try {
			String tResult;
			tResult = HttpUtils.getJsonFromServer(connection);
			LogUtil.printInfo("列表数据:"+tResult);
			return tResult;
		} catch (Exception e) {
			// Any failure while reading is rethrown as a new exception with a fixed message, which
			// drops the original cause.
			throw new Exception("请求Url连接失败");
		}
	}
	/**
	 * 主动请求：把请求地址中"?"后的参数以POST方式发送
	 * 
	 * @return 响应报文，地址无参数时为空串，请求失败时为null
	 * @throws Exception
	 */
	public String excute(HashMap<String, String> nameValue) throws Exception {
		String response = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;

		LogUtil.printError(getRequsetString());
		LogUtil.printInfo("请求酒店列表地址:"+getRequsetString());

		// A null request string returns null before any network work.
		if (getRequsetString() == null) {
			return response;
		}
		try {
			String url = getRequsetString();
			int index = url.indexOf("?");

			// A URL without '?' has nothing to post, so an empty string is returned and no
			// connection is opened.
			if (index == -1) {
				return "";
			}

			// For "path?a=1&b=2", the body becomes "a=1&b=2" and the connection goes to "path".
			String data = url.substring(index + 1, url.length());
			url = url.substring(0, index);

			Log.i("program post", data);
			URL urlObj =  new URL(url);
			conn = (HttpURLConnection) urlObj.openConnection();

			conn.setRequestMethod("POST");
			conn.setReadTimeout(100000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.setRequestProperty("Charset", "UTF-8");
			// The length comes from the same getBytes() call that is used to write the body, so
			// the two stay the same size.
			conn.setRequestProperty("Content-Length", String.valueOf(data
					.getBytes().length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream outStrem = conn.getOutputStream();
			outStrem.write(data.getBytes());

			bis = new BufferedInputStream(conn.getInputStream());
			 baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			for (int len = bis.read(buf); len != -1; len = bis.read(buf)) {
				baos.write(buf, 0, len);
			}

			// The bytes are decoded as UTF-8 only after the whole stream has been read into
			// memory.
			response = new String(baos.toByteArray(), "UTF-8");

		} catch (MalformedURLException e) {
			// Bad URLs and I/O errors are only printed, so the method returns null; errors from
			// close() in finally can still be thrown.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				baos.close();
			}

			if (bis != null) {
				bis.close();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

    /**
     * 获取请求URL报文
     * 
     * @return 请求URL
     */
    public abstract String getRequsetString();
}
