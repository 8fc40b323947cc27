/*
 * Fetches the city list, keyed only by the API key, and parses the JSON array reply into
 * CouponCtiy objects with Gson.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.CouponCtiy;
import com.melrefen.service.CouponCtiyService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.CouponCtiyImpl
 * @Description: 获取城市信息
 *
 */
public class CouponCtiyImpl implements CouponCtiyService {
	@Override
	public List<CouponCtiy> getCouponCtiyService(String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		List<CouponCtiy> couponCtiys;
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getCouponCityAction + "?apikey=" + apiKey,
					"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Here parsing runs before the emptiness check, so the reply is handed to Gson even when
		// it is empty.
		Type type = new TypeToken<List<CouponCtiy>>() {
		}.getType();
		couponCtiys = gson.fromJson(returnDate, type);
		// This check overrides whatever parsing produced, so a null or empty body still returns
		// null.
		if (null == returnDate || "".equals(returnDate)) {
			couponCtiys = null;
		}
		return couponCtiys;
	}
}
