/*
 * Queries the coupon list for a city, with optional keyword, sort order, paging and location, and
 * repairs the reply into a JSON array before parsing it into CouponList objects. The reply carries
 * a couponCount entry that is cut off. When that entry comes first, the page is taken as empty and
 * pageEnd is set to 1. pageEnd is instance state shared between calls, so getPageEnd reports the
 * outcome of the latest getCouponList call that reached those branches. coupons parses a separate
 * JSON string without making any request.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.Coupon;
import com.melrefen.entity.CouponList;
import com.melrefen.service.CouponListService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.CouponListImpl
 * @Description: 获取全部或根据品牌等信息检索返回的券列表。
 *
 */
public class CouponListImpl implements CouponListService {

	private int pageEnd;

	@Override
	public int getPageEnd() {
		return pageEnd;
	}

	@Override
	public List<CouponList> getCouponList(String cityno, String keyword,
			String order, String page, String pagesize, String center, String x,
			String y, String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		List<CouponList> couponLists = null;

		if (null != keyword && !"".equals(keyword)) {
			try {
				keyword = URLEncoder.encode(keyword, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (null != center && !"".equals(center)) {
			try {
				center = URLEncoder.encode(center, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String returnDate = "";
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.couponListAction + "?cityNo=" + cityno
					+ "&keyword=" + keyword + "&order=" + order + "&page="
					+ page + "&pagesize=" + pagesize + "&center=" + center
					+ "&x=" + x + "&y=" + y + "&apikey=" + apiKey, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null == returnDate || "".equals(returnDate)) {
			couponLists = null; // 获得数据出错的时返回空对象，标志位出错
		} else {
			// For [{"couponCount":0}], characters 3 to 13 spell couponCount, so no coupons came
			// back and the result stays null.
			if (returnDate.length() >= 15
					&& returnDate.substring(3, 14).equals("couponCount")) {
				pageEnd = 1;// 此标记表示没有券信息返回
			} else if (returnDate.length() >= 3) {
				pageEnd = 0;
				// 去掉"couponCount"及其后的内容，补上结尾的"]"组成JSON数组
				String[] couponLists1 = returnDate.split("\"couponCount\"");
				returnDate = couponLists1[0];
				returnDate = returnDate.substring(0, returnDate.length() - 2);
				returnDate = returnDate + "]";
				Type type = new TypeToken<List<CouponList>>() {
				}.getType();
				couponLists = gson.fromJson(returnDate, type);
			}
		}
		return couponLists;
	}

	@Override
	public List<Coupon> coupons(String vCoupons) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Coupon>>() {
		}.getType();
		List<Coupon> coupons = gson.fromJson(vCoupons, type);
		return coupons;
	}
}
