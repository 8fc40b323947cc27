/*
 * Converts the required resultBean array of a notice response into NoticeInfo entries, in the
 * array's order, each carrying content, code, title and effect time.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NoticeResponse extends QZResponseMessage2 {

	private ArrayList<NoticeInfo> list;
	
	private JSONParser parser = new JSONParser();
	
	public NoticeResponse(){
		
	}

	public ArrayList<NoticeInfo> getList() {
		return list;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		
		JSONArray notices = (JSONArray) obj.get("resultBean");
		if(notices == null){
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		
		list = new ArrayList<NoticeInfo>();
		for(int i = 0; i < notices.size(); i++){
			JSONObject notice = (JSONObject) notices.get(i);
			NoticeInfo n = new NoticeInfo();
			// The tag defaults to 1 and is replaced only when noticeTag is present, so "3" gives
			// 3. A non-numeric value throws NumberFormatException out of parseBody, leaving list
			// holding the notices read so far.
			n.setTag(1); 
			n.setContent((String) notice.get("noticeContent"));
			n.setCode((String) notice.get("noticeCode"));
			n.setNoticeTitle((String) notice.get("noticeTitle"));
			n.setEffectTime((String) notice.get("effectTime"));
			if(notice.containsKey("noticeTag"))
			{
				n.setTag(Integer.parseInt(((String) notice.get("noticeTag"))));
			}
			list.add(n);
		}
		
	}
	
}
