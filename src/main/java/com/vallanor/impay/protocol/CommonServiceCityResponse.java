/*
 * Reads the city field of each object in resultBean into a string list in array order, and a
 * missing resultBean throws ParseException.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class CommonServiceCityResponse extends QZResponseMessage {

	private ArrayList<String> cityList;

	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray citys = (JSONArray) obj.get("resultBean");
		if (citys == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		cityList = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			 JSONObject city = (JSONObject) citys.get(i);
			 // An object without a city key adds null, so the list length always equals the array
			 // length.
			 cityList.add((String) city.get("city"));
		}
	}
	
	public ArrayList<String> getCityList(){
		return cityList;
	}

}
