/*
 * Accepts a reply without reading any body fields, so only the inherited ResponseMessage handling
 * applies.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class VerifyFlightInfoResponse extends ResponseMessage {

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
	}
}
