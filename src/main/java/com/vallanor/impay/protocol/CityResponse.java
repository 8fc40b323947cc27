/*
 * Parses a JSON string whose resultBean lists provinces, each with a citys array, into one flat
 * list of CityInfo entries. It holds its own JSONParser and is driven through parseResponse.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CityInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CityResponse {

	private ArrayList<CityInfo> list;
	private JSONParser parser = new JSONParser();

	public void parseResponse(String jsonStr) throws ParseException {
		// Null or empty input returns early and leaves list as it was, which is null if nothing
		// was parsed yet.
		if (jsonStr == null || jsonStr.equals("")) {
			return;
		}
		JSONObject obj = (JSONObject) parser.parse(jsonStr);
		parseBody(obj);
	}

	private void parseBody(JSONObject obj) throws ParseException {
		JSONArray cityArrs = (JSONArray) obj.get("resultBean");
		if (cityArrs == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		list = new ArrayList<CityInfo>();
		for (int i = 0; i < cityArrs.size(); i++) {
			JSONObject province = (JSONObject) cityArrs.get(i);
			// Each province must carry a citys array, because size() is called on it unchecked.
			JSONArray citys = (JSONArray) province.get("citys");
			for (int j = 0; j < citys.size(); j++) {
				JSONObject city = (JSONObject) citys.get(j);
				CityInfo c = new CityInfo();
				// Province name and code are copied into every city, so a province with two cities
				// yields two entries sharing its code.
				c.setProvinceName((String) province.get("provinceName"));
				c.setProvinceCode((String) province.get("provinceCode"));
				c.setCityName((String) city.get("cityName"));
				c.setCityCode((String) city.get("cityCode"));
				list.add(c);

			}
		}

	}

	public ArrayList<CityInfo> getList() {
		return list;
	}

}
