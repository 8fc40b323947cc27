/*
 * Reads the game list from a response into GameListInfo objects, one per entry of the "list" array
 * under ret_cardinfos. getGameListInfo exposes the result once the inherited parseResponse has
 * accepted the header and called parseBody.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.GameListInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class QueryGameInfoResponse extends QZResponseMessage2{

	private ArrayList<GameListInfo> gameListInfos;
	private JSONParser parser = new JSONParser();

	
	public ArrayList<GameListInfo> getGameListInfo() {
		return gameListInfos;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		
		// A missing ret_cardinfos throws ParseException, so the caller sees the failure instead of
		// an empty list.
		JSONObject userObj = (JSONObject) obj.get("ret_cardinfos");
		if( userObj == null ){
			LogUtil.printError("null");			
			throw new ParseException(2);
		}
		
		JSONArray gameList =  (JSONArray) userObj.get("list");			//获取游戏列表
		// A new list replaces the old one only when "list" exists, so a response without it leaves
		// the earlier list, or null on the first call.
		if(gameList != null){
			gameListInfos = new ArrayList<GameListInfo>();
		}
		for (int i = 0; gameList != null && i < gameList.size(); i++) {										//轮询游戏列表
			GameListInfo gameListInfo = new GameListInfo();
			JSONObject gameObj = (JSONObject) gameList.get(i);
			// Fields are copied by key as strings; missing keys become null, and non-string values
			// throw ClassCastException.
			gameListInfo.setCardid((String) gameObj.get("cardid"));						//获取gameListInfo信息
			gameListInfo.setCardname((String) gameObj.get("cardname"));
			gameListInfo.setClassid((String) gameObj.get("classid"));
			gameListInfo.setCompty((String) gameObj.get("compty"));
			gameListInfo.setDetail((String) gameObj.get("detail"));
			gameListInfo.setFullcostsite((String) gameObj.get("fullcostsite"));
			gameListInfo.setOthername((String) gameObj.get("othername"));
			gameListInfo.setProare((String) gameObj.get("proare"));
			gameListInfo.setServiceNum((String) gameObj.get("serviceNum"));
			gameListInfo.setUsecity((String) gameObj.get("usecity"));
			gameListInfo.setUsemethod((String) gameObj.get("usemethod"));
			gameListInfos.add(gameListInfo);													//添加到泛型集合中
		}
	}
}
