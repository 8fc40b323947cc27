/*
 * Parses a public-fee city list from raw JSON text. parseResponse parses the text with its own
 * json-simple parser and passes the object to parseBody. parseBody turns each resultBean entry
 * into a PublicFeeCityBean holding province and city names and codes. The class extends no
 * response base class.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.PublicFeeCityBean;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PublicFeeCityRespone {
	private ArrayList<PublicFeeCityBean> list;

	private JSONParser parser = new JSONParser();

	public PublicFeeCityRespone(){

	}

	public void parseResponse(String jsonStr) throws ParseException
	{
		// Null or empty text returns without parsing, so list stays null unless an earlier call
		// set it.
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

		list = new ArrayList<PublicFeeCityBean>();
		for (int i = 0; i < cityArrs.size(); i++) {
			JSONObject provinces = (JSONObject) cityArrs.get(i);
			PublicFeeCityBean bean = new PublicFeeCityBean();

			bean.setProvinceName((String) provinces.get("province"));
			bean.setProvinceCode((String) provinces.get("provinceCode"));
			bean.setCityName((String) provinces.get("city"));
			bean.setCityCode((String) provinces.get("cityCode"));
			list.add(bean);
		}

	}

	public ArrayList<PublicFeeCityBean> getList() {
		return list;
	}

}
