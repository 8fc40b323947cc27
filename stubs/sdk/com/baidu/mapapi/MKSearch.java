/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the search service. geocode asks the geocoder that the
 * setting baidu.geocoder (a system property) names, by default the stand-in on this machine:
 * GET <geocoder>?address=..&city=.. answers {"lat":..,"lng":..,"address":".."} (404 when nothing is found).
 * The result reaches the listener on the main thread, with error 0, 1 (not found) or 2 (no answer).
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int geocode(final String address, final String city) {
		new Thread(new Runnable() {
			public void run() {
				MKAddrInfo info = null;
				int error;
				try {
					String geocoder = System.getProperty("baidu.geocoder", "http://localhost:8090/geocoder");
					JSONObject found = new JSONObject(get(geocoder + "?address=" + URLEncoder.encode(address, "UTF-8")
							+ "&city=" + URLEncoder.encode(city == null ? "" : city, "UTF-8")));
					info = new MKAddrInfo();
					info.geoPt = new GeoPoint((int) Math.round(found.getDouble("lat") * 1E6), (int) Math.round(found.getDouble("lng") * 1E6));
					info.strAddr = found.optString("address", address);
					error = 0;
				} catch (FileNotFoundException e) {
					error = 1;
				} catch (Exception e) {
					error = 2;
				}
				final MKAddrInfo result = info;
				final int code = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(result, code);
					}
				});
			}
		}).start();
		return 0;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
