/*
 * Fetches hot-selling coupons for a coupon id and key name from the remote API and parses the JSON
 * array reply into HotCoupon objects with Gson.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.HotCoupon;
import com.melrefen.service.HotCouponService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.HotCouponImpl
 * @Description: 获取热销券信息
 *
 */
public class HotCouponImpl implements HotCouponService {

	@Override
	public List<HotCoupon> getHotCouponList(String id, String apiKey,
			String keyName) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		List<HotCoupon> hotCoupons;
		try {
			// The id, apikey and keyname values go into the query string as given, and the charset
			// name UTF-8 is passed to HttpConnection with them.
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getHotCouponAction + "?id=" + id
					+ "&apikey=" + apiKey + "&keyname=" + keyName, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null or empty reply returns null.
		if(null == returnDate || "".equals(returnDate)){
			hotCoupons = null;
		}else{
			Type type = new TypeToken<List<HotCoupon>>() {
			}.getType();
			hotCoupons = gson.fromJson(returnDate, type);
		}
		return hotCoupons;
	}

}
