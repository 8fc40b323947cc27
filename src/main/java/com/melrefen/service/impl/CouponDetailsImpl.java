/*
 * Looks up the details of one coupon id from the remote API and returns them as a list of
 * CouponDetails, which Gson parses from the JSON array reply.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.CouponDetails;
import com.melrefen.service.CouponDetailsService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.CouponDetailsImpl
 * @Description: 获取券的详细信息
 *
 */
public class CouponDetailsImpl implements CouponDetailsService {
	@Override
	public List<CouponDetails> getCouponDetailsList(String id, String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		List<CouponDetails> couponDetailss;
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.couponDetailsAction + "?id=" + id
					+ "&apikey=" + apiKey, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty or missing body maps to null.
		if (null == returnDate || "".equals(returnDate)) {
			couponDetailss = null;
		} else {
			// The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
			// builds CouponDetails objects and not plain maps.
			Type type = new TypeToken<List<CouponDetails>>() {
			}.getType();
			couponDetailss = gson.fromJson(returnDate, type);
		}
		return couponDetailss;
	}

}
