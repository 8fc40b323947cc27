/*
 * Parses an order reply with json-simple and keeps the LOCALID, ORDERID and AMOUNT strings from
 * its resultBean object for the getters, which return null until parseBody succeeds.
 */
package com.vallanor.impay.game;

import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GameOrderResponse {

	private JSONParser parser = new JSONParser();
	private String localId;
	private String orderId;
	private String amount;

	public void parseBody(String json) throws ParseException{
		JSONObject jSonfromResponse = (JSONObject) parser.parse(json);
		JSONObject jSonResultBean = (JSONObject)jSonfromResponse.get("resultBean");

		// A reply without resultBean is rejected as a ParseException; a missing key inside it just
		// leaves that field null.
		if(null == jSonResultBean)
			throw new ParseException(2);

		localId = (String) jSonResultBean.get("LOCALID");
		orderId = (String) jSonResultBean.get("ORDERID");
		amount = (String) jSonResultBean.get("AMOUNT");
		LogUtil.printInfo("amount======="+amount);
	}

	public String getLocalId() {
		return localId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}

}
