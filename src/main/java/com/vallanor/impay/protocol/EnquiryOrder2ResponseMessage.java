/*
 * Reads an order's fee code, id, amount, merchant and status from the resultBean object; without
 * resultBean every field stays as it was, null on a fresh object.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class EnquiryOrder2ResponseMessage extends QZResponseMessage2 {

	/*
	 * 业务子类型
	 */
	private String feeCode = null;
	/*
	 * 订单编号
	 */
	private String orderId = null;
	/*
	 * 订单总额
	 */
	private String orderAmt = null;
	/*
	 * 商户号
	 */
	private String merchantId = null;
	/*
	 * 订单状态
	 */
	private String orderStatus = null;


	protected void parseBody(JSONObject obj) throws ParseException {

		JSONObject orderObj = (JSONObject) obj.get("resultBean");
		if (orderObj != null) {
			// feeCode and orderAmt are guarded by containsKey, while the other three are read
			// directly and become null when absent.
			if (orderObj.containsKey("feeCode")) {
				feeCode = (String) orderObj.get("feeCode");
			}
			orderId = (String) orderObj.get("orderId");
			if (orderObj.containsKey("orderAmt")) {
				// json-simple yields Long or Double for numbers, so non-text amounts go through
				// String.valueOf: 100 becomes "100" and 12.5 becomes "12.5".
				if (orderObj.get("orderAmt") instanceof String) {
					orderAmt = (String) orderObj.get("orderAmt");
				} else {
					orderAmt = String.valueOf(orderObj.get("orderAmt"));
				}
			}
			merchantId = (String) orderObj.get("merchantId");
			orderStatus = (String) orderObj.get("orderStatus");
		}
	}

	/**
	 * 获取orderId
	 * 
	 * @return orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 获取orderAmt
	 * 
	 * @return orderAmt
	 */
	public String getOrderAmt() {
		return orderAmt;
	}

	/**
	 * 获取merchantId
	 * 
	 * @return merchantId
	 */
	public String getMerchantId() {
		return merchantId;
	}
	
	/**
	 * 获取orderStatus
	 * 
	 * @return orderStatus
	 */
	public String getOrderStatus() {
		return orderStatus;
	}
	
	/**
	 * 获取feeCode
	 * 
	 * @return feeCode
	 */
	public String getFeeCode() {
		return feeCode;
	}

	public String toString() {
		return "";
	}
}
