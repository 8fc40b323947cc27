/*
 * Parses a QZResponseMessage2 whose body holds nothing to keep: parseBody reads no fields at all.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CommonResponse2 extends QZResponseMessage2 {

	private JSONParser parser = new JSONParser();


	@Override
	protected void parseBody(JSONObject obj) throws ParseException {

	}

}
