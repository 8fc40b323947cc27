/*
 * Loads the brand list for one city number from the remote API. It builds the query URL from
 * DingdingUrl constants, fetches the body through HttpConnection and parses it with Gson as a JSON
 * array of CouponBrand.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.CouponBrand;
import com.melrefen.service.CouponBrandService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.CouponBrandImpl
 * @Description: 获取指定城市的品牌列表。
 *               数据接口参数为城市编号。
 *
 */
public class CouponBrandImpl implements CouponBrandService {
	@Override
	public List<CouponBrand> getCouponBrandService(String cityNo, String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		List<CouponBrand> couponBrands;
		try {
			// cityNo and apiKey are appended as given, with no URL encoding here.
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getDingDingListAction + "?cityno=" + cityNo
					+ "&apikey=" + apiKey, "UTF-8");
		} catch (IOException e) {
			// The IOException is only printed, so returnDate stays empty and the method returns
			// null instead of throwing.
			e.printStackTrace();
		}
		if (null == returnDate || "".equals(returnDate)) {
			couponBrands = null;
		} else {
			Type type = new TypeToken<List<CouponBrand>>() {
			}.getType();
			couponBrands = gson.fromJson(returnDate, type);
		}
		return couponBrands;
	}

}
