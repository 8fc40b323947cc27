/*
 * Collects area names from a resultBean array into one string list, and a missing resultBean fails
 * the parse.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class CommonServiceAreaResponse  extends QZResponseMessage{


	private ArrayList<String> areaList;
		
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray areas = (JSONArray) obj.get("resultBean");
		if (areas == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		areaList = new ArrayList<String>();
		for (int i = 0; i < areas.size(); i++) {
			 JSONObject area = (JSONObject) areas.get(i);
			 // Every value of each object is added, whatever its key; json-simple's JSONObject is
			 // a HashMap, so values within one object come in hash order.
			 areaList.addAll(area.values());
		}
	}
	
	public ArrayList<String> getAreaList(){
		return areaList;
	}
	

	
	

}
