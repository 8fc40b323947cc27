/*
 * Reads two fee description texts from the response body and returns them unchanged through the
 * getters.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class DeliveryFeeSearchResponseMessage extends ResponseMessage {

	/**
	 * 普通快递机票费用说明
	 */
	private String expressFeeDesc = null;

	/**
	 * 特快专递机票费用说明
	 */
	private String letterFeeDesc = null;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// Because of the containsKey checks, a response without a key keeps the previous value,
		// which is null on a fresh object.
		if (obj.containsKey("expressFeeDesc")) {
			expressFeeDesc = (String) obj.get("expressFeeDesc");
		}
		if (obj.containsKey("letterFeeDesc")) {
			letterFeeDesc = (String) obj.get("letterFeeDesc");
		}
	}

	/**
	 * 获取expressFeeDesc
	 */
	public String getExpressFeeDesc() {
		return expressFeeDesc;
	}

	/**
	 * 获取letterFeeDesc
	 */
	public String getLetterFeeDesc() {
		return letterFeeDesc;
	}

}
