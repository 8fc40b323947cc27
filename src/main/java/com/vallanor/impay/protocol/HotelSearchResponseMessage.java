/*
 * Parses a paged hotel search result into page counters and a list of Hotel objects. It works
 * either from an already-parsed json-simple object through parseBody or from raw text through
 * parseBodyString. Both paths fill the same public page fields, start a new hotelsList and hand
 * the hotel array to extractHotelInfos, which turns each entry into a Hotel. parseBodyString reads
 * the block under resultBean and fills the list only when its RESULT is "0"; any other code stores
 * MSG instead. The getters expose the results after a parse call.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.hotel.Hotel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HotelSearchResponseMessage extends ResponseMessage {
	public String totalCount;

	public String totalPageCount;

	public String pageSize;

	public String currentPageNum;// 当前页

	public String msg;

	ArrayList<Hotel> hotelsList;

	String idate;

	String odate;

	String cityName;

	JSONParser parser;

	public HotelSearchResponseMessage() {

	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// The page counters are cast to String, so a numeric JSON value under TOTAL, TOTALPAGE,
		// PAGESIZE or PAGE would make the cast throw ClassCastException.
		totalCount = (String) obj.get("TOTAL");
		totalPageCount = (String) obj.get("TOTALPAGE");
		pageSize = (String) obj.get("PAGESIZE");
		currentPageNum = (String) obj.get("PAGE");
		// A fresh list is created before the DATA check, so a response without DATA leaves an
		// empty list rather than the previous one.
		hotelsList = new ArrayList<Hotel>();
		JSONObject hotels = (JSONObject) obj.get("DATA");

		if (hotels != null) {
			// The raw collection under hotels is wrapped as an org.json array so that the same
			// extractHotelInfos serves both parse paths.
			JSONArray hotelArray = new JSONArray((Collection<?>) hotels.get("hotels"));
			extractHotelInfos(hotelArray, hotelsList);
		}
	}
	
	public void parseBodyString(String obj) {
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(obj);
			// Every read here uses org.json get methods, which throw when a key is missing; the
			// exception is caught below and printed, and the fields set so far stay in place.
			org.json.JSONObject resultBeans = jsonObject.getJSONObject("resultBean");
			String codeString = resultBeans.getString("RESULT");
			// RESULT "0" is the success code; any other value takes the MSG branch and leaves the
			// page fields and list untouched.
			if(codeString.equals("0")){
				totalCount = resultBeans.getString("TOTAL");
				totalPageCount = resultBeans.getString("TOTALPAGE");
				pageSize = resultBeans.getString("PAGESIZE");
				currentPageNum = resultBeans.getString("PAGE");
				hotelsList = new ArrayList<Hotel>();
				org.json.JSONObject hotels = resultBeans.getJSONObject("DATA");
				if (hotels != null) {
					JSONArray hotelArray = (JSONArray) hotels.get("HotelList");
					extractHotelInfos(hotelArray, hotelsList);
				}
			}else{
				msg = resultBeans.getString("MSG");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMsg() {
		return msg;
	}
	
	/**
	 * Appends one Hotel per array entry to the given list. HotelId is read unconditionally and the
	 * other keys only when present. Any exception stops the loop and is printed, so hotels added
	 * before the failing entry stay in the list and later ones are dropped.
	 */
	private void extractHotelInfos(JSONArray hotels, List<Hotel> hotelsList) {
		try {
			for (int i = 0; i < hotels.length(); i++) {
				org.json.JSONObject hotelJson = (org.json.JSONObject) hotels.get(i);
				Hotel hotel = new Hotel();
				hotel.setHotelId(hotelJson.getString("HotelId"));
				if(hotelJson.has("PicUrl")){
					hotel.setPicUrl(hotelJson.getString("PicUrl"));
				}
				
				if(hotelJson.has("HotelName")){
					hotel.setHotelName(hotelJson.getString("HotelName"));
				}

				if(hotelJson.has("StarCode")){
					// Numeric fields are read as double and turned into text, so a StarCode of 4
					// is stored as "4.0"; the same holds for Distance, TotalCommentCount,
					// LowestPrice and Rating.
					hotel.setStarCode(hotelJson.getDouble("StarCode") + "");
				}
				
				if(hotelJson.has("Distance")){
					hotel.setDistance(hotelJson.getDouble("Distance") + "");
				}
				
				if(hotelJson.has("Address")){
					hotel.setAddress(hotelJson.getString("Address"));
				}
				
				if(hotelJson.has("Latitude")){
					hotel.setLatitude(hotelJson.getString("Latitude"));
				}
				
				if(hotelJson.has("Longitude")){
					hotel.setLongitude(hotelJson.getString("Longitude"));
				}
				
				if(hotelJson.has("TotalCommentCount")){
					hotel.setTotalCommentCount(hotelJson.getDouble("TotalCommentCount")+ "");
				}
				
				if(hotelJson.has("LowestPrice")){
					hotel.setLowestPrice(hotelJson.getDouble("LowestPrice")+ "");
				}
				
				if(hotelJson.has("DistrictName")){
					hotel.setDistrictName(hotelJson.getString("DistrictName"));
				}
				
				if(hotelJson.has("Rating")){
					hotel.setRating(hotelJson.getDouble("Rating")+ "");
				}
				
				hotelsList.add(hotel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getInDate() {
		return idate;
	}

	public String getOutDate() {
		return odate;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCurrentPageNum() {
		return currentPageNum;
	}

	public String getTotalPageCount() {
		return totalPageCount;
	}

	public ArrayList<Hotel> getHotelsList() {
		return hotelsList;
	}

	@Override
	public String toString() {
		return "";
	}

}
