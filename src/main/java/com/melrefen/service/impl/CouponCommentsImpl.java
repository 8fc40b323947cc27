/*
 * Retrieves the comments of one coupon id from the remote API and parses the JSON array reply into
 * CouponComments objects with Gson. It uses the same fetch-then-parse steps as the other list
 * services.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.CouponComments;
import com.melrefen.service.CouponCommentsService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @ClassName: com.melrefen.service.impl.CouponCommentsImpl
 * @Description: 获取券评论数据
 *
 */
public class CouponCommentsImpl implements CouponCommentsService {

	@Override
	public List<CouponComments> getCouponCommentsList(String id, String apiKey) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		List<CouponComments> couponCommentss;
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getCouponCommentsAction + "?id=" + id
					+ "&apikey=" + apiKey, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null or empty body yields null rather than an empty list, and that includes the empty
		// string left after a failed request.
		if (null == returnDate || "".equals(returnDate)) {
			couponCommentss = null;
		} else {
			Type type = new TypeToken<List<CouponComments>>() {
			}.getType();
			couponCommentss = gson.fromJson(returnDate, type);
		}
		return couponCommentss;
	}
}
