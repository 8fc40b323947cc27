/*
 * Parses raw JSON text into PublicFeeTypeBean entries holding item id, name, type and corporation.
 * Unlike the city and info parsers, the array sits one level deeper, under resultBean.items.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.PublicFeeTypeBean;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PublicFeeTypeRespone {
	private ArrayList<PublicFeeTypeBean> list;

	private JSONParser parser = new JSONParser();

	public PublicFeeTypeRespone(){

	}

	public void parseResponse(String jsonStr) throws ParseException
	{
		if (jsonStr == null || jsonStr.equals("")) {
			return;
		}

		JSONObject obj = (JSONObject) parser.parse(jsonStr);

		parseBody(obj);
	}

	private void parseBody(JSONObject obj) throws ParseException {

		// resultBean is cast to an object and the items array is taken from inside it; a missing
		// items key raises ParseException below.
		JSONArray items = (JSONArray)(((JSONObject) obj.get("resultBean")).get("items"));

		if (items == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		list = new ArrayList<PublicFeeTypeBean>();
		for (int i = 0; i < items.size(); i++) {
			JSONObject provinces = (JSONObject) items.get(i);
			PublicFeeTypeBean bean = new PublicFeeTypeBean();
			bean.setItemId((String) provinces.get("itemId"));
			bean.setItemName((String) provinces.get("itemName"));
			bean.setItemType((String) provinces.get("itemType"));
			bean.setCorporation((String) provinces.get("corporation"));
			list.add(bean);
		}

	}

	public ArrayList<PublicFeeTypeBean> getList() {
		return list;
	}

}
