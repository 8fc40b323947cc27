/*
 * Flattens the resultBean array of terminals into one list of SwiperInfo entries. Each terminal
 * adds a type "0" entry with its terminal id, followed by a type "1" entry for each bound card
 * that has a bank id. The list is wrapped in a MySwiperList, which getMySwiperList returns.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class MySwiperResponse extends QZResponseMessage {

	private MySwiperList swiperlist;
	private MySwiperList.SwiperInfo swiperinfo;

	@Override
	// body's content-to-object conversion
	protected void parseBody(JSONObject obj) throws ParseException {
		
		JSONArray swipers = (JSONArray) obj.get("resultBean");
		if(swipers == null){
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		
		swiperlist = new MySwiperList();
		ArrayList<MySwiperList.SwiperInfo> swiperlistss = new ArrayList<MySwiperList.SwiperInfo>();
		
		for(int i = 0; i < swipers.size(); i++){
			JSONObject swiper = (JSONObject) swipers.get(i);
			swiperinfo = new MySwiperList.SwiperInfo();
			swiperinfo.setType("0");
			swiperinfo.setTerminalId((String) swiper.get("terminalId"));
			
			swiperlistss.add(swiperinfo);
			
			// Example: a terminal whose cards have bankId " " and "B1" adds the terminal entry,
			// skips the first card because its id is blank once spaces are removed, and adds B1.
			JSONArray cardss = (JSONArray) swiper.get("bindCards");
			for(int j = 0; j < cardss.size(); j++){
				
				JSONObject card = (JSONObject) cardss.get(j);
				swiperinfo = new MySwiperList.SwiperInfo();
				if("".equals(card.get("bankId").toString().replace(" ", ""))) {
				} else {
					swiperinfo.setType("1");
					swiperinfo.setBankId((String) card.get("bankId"));
					swiperinfo.setCardNo((String) card.get("cardNo"));
					swiperlistss.add(swiperinfo);	
				}
				
			}
		}
		
		swiperlist.setSwiperinfo(swiperlistss);
	}

	public MySwiperList getMySwiperList(){
		return swiperlist;
	}
}
