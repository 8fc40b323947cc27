/*
 * Reads the resultBean object of an order detail response into a single OrderInfo; a missing
 * resultBean is logged and reported as ParseException.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.OrderInfo;
import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OrderDetailResponse extends QZResponseMessage2 {

	private OrderInfo order;

	private JSONParser parser = new JSONParser();

	public OrderDetailResponse() {

	}

	public OrderInfo getOrder() {
		return order;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {

		JSONObject orders = (JSONObject) obj.get("resultBean");
		if (orders == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}

		order = new OrderInfo();
		order.setMerchantId((String) orders.get("merchantId"));
		// orderStatus, orderDesc and productId are copied only when present, so absent keys keep
		// whatever OrderInfo starts with. merchantId and orderId are always set, to null when
		// missing.
		if (orders.containsKey("orderStatus")) {
			order.setOrderStatus((String) orders.get("orderStatus"));
		}
		if (orders.containsKey("orderDesc")) {
			order.setOrderDesc((String) orders.get("orderDesc"));
		}
		order.setOrderId((String) orders.get("orderId"));
		if (orders.containsKey("productId")) {
			order.setProductId((String) orders.get("productId"));
		}
		// The response's orderAmt is stored as the order's real amount.
		order.setRealAmt((String) orders.get("orderAmt"));
	}

}
