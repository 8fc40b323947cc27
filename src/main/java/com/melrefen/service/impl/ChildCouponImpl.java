/*
 * Fetches the sub-coupons for a brand and book list id from the remote API and turns the JSON
 * array reply into ChildCoupon objects. The request URL is built from DingdingUrl constants plus
 * query parameters and sent through HttpConnection. The reply is then parsed with a Gson
 * TypeToken.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.ChildCoupon;
import com.melrefen.service.ChildCouponService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.ChildCouponImpl
 * @Description: 获取子券信息
 *
 */
public class ChildCouponImpl implements ChildCouponService {
	@Override
	public List<ChildCoupon> getChildCouponList(String brand, String g_mapid,
			String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		// Starts empty, so a failed request falls through to the null result below.
		String returnDate = "";
		List<ChildCoupon> ChildCoupons;
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getChildCouponAction + "?brand=" + brand
					+ "&g_mapid=" + g_mapid + "&apikey=" + apiKey, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null == returnDate || "".equals(returnDate)) {
			ChildCoupons = null;
		} else {
			Type type = new TypeToken<List<ChildCoupon>>() {
			}.getType();
			ChildCoupons = gson.fromJson(returnDate, type);
		}
		return ChildCoupons;
	}

}
