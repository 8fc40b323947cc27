/*
 * Parses raw JSON text into PublicFeeUserDetailbean entries, one per resultBean element. Each
 * entry holds the contract number, customer name, balance, payment amount and begin and end dates.
 * getList returns null until parseResponse has parsed a non-empty response.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.PublicFeeUserDetailbean;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PublicFeeInfoRespone {
	private ArrayList<PublicFeeUserDetailbean> list;

	private JSONParser parser = new JSONParser();

	public PublicFeeInfoRespone(){

	}

	public void parseResponse(String jsonStr) throws ParseException
	{
		// Null or empty text is skipped silently, while malformed text throws ParseException from
		// the parser.
		if (jsonStr == null || jsonStr.equals("")) {
			return;
		}

		JSONObject obj = (JSONObject) parser.parse(jsonStr);

		parseBody(obj);
	}

	private void parseBody(JSONObject obj) throws ParseException {

		JSONArray datas = (JSONArray) obj.get("resultBean");
		// A missing resultBean is logged and reported as ParseException.
		if (datas == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		list = new ArrayList<PublicFeeUserDetailbean>();
		for (int i = 0; i < datas.size(); i++) {
			JSONObject data = (JSONObject) datas.get(i);
			PublicFeeUserDetailbean bean = new PublicFeeUserDetailbean();
			
			bean.setContractNo((String) data.get("contractNo"));
			bean.setCustomerName((String) data.get("customerName"));
			bean.setBalance((String) data.get("balance"));
			bean.setPayAmount((String) data.get("payAmount"));
			bean.setBeginDate((String) data.get("beginDate"));
			bean.setEndDate((String) data.get("endDate"));
			list.add(bean);
		}

	}

	public ArrayList<PublicFeeUserDetailbean> getList() {
		return list;
	}

}
