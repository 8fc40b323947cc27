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
	 * Null until parseBody has run.
	 */
	public ArrayList<MaleListInfo> getMalesListInfo() {
		return maleListInfos;
	}

	private ArrayList<MaleListInfo> maleListInfos;

	@Override
	protected void parseBody(JSONObject data) throws ParseException {
		JSONArray gameList = (JSONArray) data.get("resultBean");
		if (gameList == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		} else {
			try {
				if (gameList != null) {
					maleListInfos = new ArrayList<MaleListInfo>();
				}
				for (int i = 0; i < gameList.size(); i++) {
					MaleListInfo maleListInfo = new MaleListInfo();
					JSONObject gamesObj = (JSONObject) gameList.get(i);
					maleListInfo.setFlag((String) gamesObj.get("flag"));
					maleListInfo.setCode((String) gamesObj.get("code"));
					maleListInfo.setName((String) gamesObj.get("name"));
					maleListInfo.setType((String) gamesObj.get("type"));
					maleListInfo.setCdate((String) gamesObj.get("cdate"));
					maleListInfo.setClength((String) gamesObj.get("clength"));
					maleListInfo.setCmoney((String) gamesObj.get("cmoney"));

					maleListInfos.add(maleListInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
			}

		}
	}
}
