/*
 * Reads the card or game detail list from a response into GameDetilInfo objects, one per entry.
 * Under ret_cardinfos it reads the "list" array, copies about twenty string fields from each entry
 * by key, and keeps them in order. getGameDetilInfo returns the list after parseResponse has run.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.GameDetilInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class QueryGameDetilInfoResponse extends QZResponseMessage2{

	private ArrayList<GameDetilInfo> gameDetilInfos;
	private JSONParser parser = new JSONParser();

	
	public ArrayList<GameDetilInfo> getGameDetilInfo() {
		return gameDetilInfos;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		
		// The ret_cardinfos object is required; without it, parseBody throws ParseException and
		// the list is left as it was.
		JSONObject userObj = (JSONObject) obj.get("ret_cardinfos");
		if( userObj == null ){
			LogUtil.printError("null");			
			throw new ParseException(2);
		}
		
		JSONArray gameList =  (JSONArray) userObj.get("list");			//获取游戏列表
		// A new list is made on each call that finds "list", so earlier results are replaced
		// rather than added to; without "list" the field keeps its old value, which is null on the
		// first call.
		if(gameList != null){
			gameDetilInfos = new ArrayList<GameDetilInfo>();
		}
		// The null check in the loop condition lets a missing "list" skip the loop, which would
		// otherwise fail on gameList.size().
		for (int i = 0; gameList != null && i < gameList.size(); i++) {										//轮询游戏列表
			GameDetilInfo gameDetilInfo = new GameDetilInfo();
			JSONObject gameObj = (JSONObject) gameList.get(i);
			// Each value is cast to String, so a key that is absent sets null, while a numeric or
			// nested JSON value throws ClassCastException.
			gameDetilInfo.setAccountdesc((String) gameObj.get("accountdesc"));						//获取gameDetilInfo信息
			gameDetilInfo.setAgentprice((String) gameObj.get("agentprice"));
			gameDetilInfo.setAgentprice1((String) gameObj.get("agentprice1"));
			gameDetilInfo.setAgentprice2((String) gameObj.get("agentprice2"));
			gameDetilInfo.setAmounts((String) gameObj.get("amounts"));
			gameDetilInfo.setCaption((String) gameObj.get("caption"));
			gameDetilInfo.setCardid((String) gameObj.get("cardid"));
			gameDetilInfo.setCardname((String) gameObj.get("cardname"));
			gameDetilInfo.setClasstype((String) gameObj.get("classtype"));
			gameDetilInfo.setFullcostsite((String) gameObj.get("fullcostsite"));
			gameDetilInfo.setHoweasy((String) gameObj.get("howeasy"));
			gameDetilInfo.setInnum((String) gameObj.get("innum"));
			gameDetilInfo.setInprice((String) gameObj.get("inprice"));
			gameDetilInfo.setLastreftime((String) gameObj.get("lastreftime"));
			gameDetilInfo.setMemberprice((String) gameObj.get("memberprice"));
			gameDetilInfo.setOthername((String) gameObj.get("othername"));
			gameDetilInfo.setPervalue((String) gameObj.get("pervalue"));
			gameDetilInfo.setSubclassid((String) gameObj.get("subclassid"));
			gameDetilInfo.setSysdd1price((String) gameObj.get("sysdd1price"));
			gameDetilInfo.setSysdd2price((String) gameObj.get("sysdd2price"));
			gameDetilInfo.setSysddprice((String) gameObj.get("sysddprice"));
			gameDetilInfos.add(gameDetilInfo);													//添加到泛型集合中
		}
	}
}
