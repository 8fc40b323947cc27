package com.vallanor.impay.protocol;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Base of the plain-HTTP JSON replies (flight pages, hotel pages) and of the local city files.
 * Only a failed reply carries "result":{resultCode, message}; a reply without it, such as a city
 * file, leaves resultCode and message null and is parsed by the subclass.
 */
public abstract class ResponseMessage implements MessageIF {

	private String resultCode; //状态码，成功时为空
	private String message; //状态信息

	private final JSONParser parser = new JSONParser();

	public void parseResponse(String jsonStr) throws ParseException {
		// A top-level JSON array fails this cast with ClassCastException, not ParseException.
		JSONObject obj = (JSONObject) parser.parse(jsonStr);
		JSONObject header = (JSONObject) obj.get("result");
		if (header != null) {
			resultCode = (String) header.get("resultCode");
			message = (String) header.get("message");
		}
		// The body is also parsed when a "result" header is present with a blank code, and in that
		// case message may still be set.
		if (StringUtils.isBlank(resultCode)) {
			parseBody(obj);
		}
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	protected abstract void parseBody(JSONObject obj) throws ParseException;
}
