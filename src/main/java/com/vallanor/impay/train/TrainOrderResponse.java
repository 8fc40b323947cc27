/*
 * Parses the reply to an order submission from a raw JSON string, using its own JSONParser. It
 * stores the local serial number, order id and amount from resultBean, plus MSG when RESULT is
 * present and not "0". Callers run parseBody first and then read the getters; a missing resultBean
 * throws ParseException.
 */
package com.vallanor.impay.train;

import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 功能：提交订单返回数据格式
 * */
public class TrainOrderResponse {

	private JSONParser parser;
	private String MSG;			//RESULT不为0时，MSG中为失败时的说明信息
	private String localId;		// 本地流水号
	private String orderId;		// 订单号
	private String amount; 		// 金额
	
	public TrainOrderResponse() {
		parser = new JSONParser();
	}
	
	public void parseBody(String responseStr) throws ParseException  {
		JSONObject obj = (JSONObject)parser.parse(responseStr);
		JSONObject body = (JSONObject)obj.get("resultBean");
		if (body == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		
		// Without a RESULT key MSG stays null; the other three fields are read whatever the
		// result.
		if (body.containsKey("RESULT")) {
			if (!body.get("RESULT").equals("0")) {
				MSG = (String)body.get("MSG");
			}
		}
		localId = (String)body.get("LOCALID");
		orderId = (String)body.get("ORDERID");
		amount = (String)body.get("AMOUNT");
		LogUtil.printInfo("amount=======" + amount);
	}
	
	/**
	 * @return the localId
	 */
	public String getLocalId() {
		return localId;
	}
	
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	
	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return the MSG
	 */
	public String getMSG() {
		return MSG;
	}
	
}
