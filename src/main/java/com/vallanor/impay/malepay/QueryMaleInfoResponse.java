/*
 * Parses the billing-organisation list response. parseBody reads the body's resultBean array and
 * turns each element into a MaleListInfo, and getMalesListInfo hands the list to
 * MalePayActivity.handleResult.
 */
package com.vallanor.impay.malepay;

import com.vallanor.impay.protocol.QZResponseMessage2;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 查询缴费机构列表响应报文
 * 
 */

public class QueryMaleInfoResponse extends QZResponseMessage2 {
	private JSONParser parser = new JSONParser();

	/**
	 * Null until parseBody has created the list. After a failure partway through, it may hold only
	 * the elements read so far.
	 */
	public ArrayList<MaleListInfo> getMalesListInfo() {
		return maleListInfos;
	}

	private ArrayList<MaleListInfo> maleListInfos;

	@Override
	protected void parseBody(JSONObject data) throws ParseException {
		JSONArray maleList = (JSONArray) data.get("resultBean");
		// A missing resultBean array raises ParseException, so the caller keeps the empty list it
		// reset beforehand.
		if (maleList == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		} else {
			try {
				if (maleList != null) {
					maleListInfos = new ArrayList<MaleListInfo>();
				}
				for (int i = 0; i < maleList.size(); i++) {
					MaleListInfo maleListInfo = new MaleListInfo();
					JSONObject maleObj = (JSONObject) maleList.get(i);
					maleListInfo.setFlag((String) maleObj.get("flag"));
					maleListInfo.setCode((String) maleObj.get("code"));
					maleListInfo.setName((String) maleObj.get("name"));
					maleListInfo.setType((String) maleObj.get("type"));
					maleListInfo.setCdate((String) maleObj.get("cdate"));
					maleListInfo.setClength((String) maleObj.get("clength"));
					maleListInfo.setCmoney((String) maleObj.get("cmoney"));

					maleListInfos.add(maleListInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
			}

		}
	}
}
