/*
 * Fills one UserInfo from the resultBean object of a user-query response. The inherited
 * parseResponse checks the status first, and getUserInfo returns the object.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.UserInfo;
import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class QueryUserInfoResponse extends QZResponseMessage2{

	private UserInfo userInfo;
	private JSONParser parser = new JSONParser();

	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject userObj = (JSONObject) obj.get("resultBean");
		if( userObj == null ){
			LogUtil.printError("null");			
			throw new ParseException(2);
		}
		// The same UserInfo is reused across calls, so each successful parse overwrites all seven
		// fields, and absent keys set them to null.
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		// The JSON key authenFlag feeds setAuthFlag.
		userInfo.setAuthFlag((String)userObj.get("authenFlag"));
		userInfo.setCertPid((String)userObj.get("certPid"));
		userInfo.setCertType((String)userObj.get("certType"));
		userInfo.setRealName((String)userObj.get("realName"));
		userInfo.setEmail((String)userObj.get("email"));
		userInfo.setRemark((String)userObj.get("remark"));
		userInfo.setVipCert((String)userObj.get("vipCert"));
	}
}
