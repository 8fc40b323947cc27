/*
 * Turns the body of a push-message response into one ServicePullInfo that holds three lists. The
 * inherited parseResponse calls parseBody only after the header check passes, and getUpdateInfo
 * then returns the result.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.ServicePullInfo;
import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PullServiceResponse extends QZResponseMessage2{

	private ServicePullInfo pullInfo;
	private JSONParser parser = new JSONParser();

	
	public ServicePullInfo getUpdateInfo() {
		return pullInfo;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// A missing resultBean array throws ParseException; an empty one only prints a notice and
		// leaves pullInfo unchanged, which is null if nothing was parsed before.
		JSONArray updateContents = (JSONArray) obj.get("resultBean");
		if( updateContents == null ){
			LogUtil.printError("null");			
			throw new ParseException(2);
		}else if(updateContents.size() == 0){
			System.out.println("没有要推送的消息");
		}else{
			pullInfo = new ServicePullInfo();
			for (int i = 0; i < updateContents.size(); i++) {
				// Each entry appends one value to each of the three lists, so the message, type
				// and title of entry i are added together in one pass.
				JSONObject content = (JSONObject) updateContents.get(i);
				pullInfo.getPullContent().add((String)content.get("pullMessage"));
				pullInfo.getPullType().add((String)content.get("pullType"));
				pullInfo.getPullTitle().add((String)content.get("pullTitle"));
			}
		}
	}
}
