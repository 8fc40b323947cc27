/*
 * Builds a list of CommonService records from a resultBean array, each with place, contact, price
 * and location fields plus at most one image. parseBody creates a fresh list first, so a missing
 * resultBean yields an empty list instead of an error. extractCommonServiceInfos then fills that
 * list in array order.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.hotel.Image;
import com.vallanor.impay.tourism.CommonService;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class CommonServiceSearchResponseMessage extends QZResponseMessage{

	/**
	 * Package-visible, and replaced on every parseBody call.
	 */
	ArrayList<CommonService> commonServicesList;
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {		
		commonServicesList = new ArrayList<CommonService>();
		JSONArray commonServices = (JSONArray) obj.get("resultBean");
		if (commonServices != null) {
			extractCommonServiceInfos(commonServices, commonServicesList);
		}
	}
	
	/**
	 * Appends to the list it is given; parseBody passes the field it has just created.
	 */
	private void extractCommonServiceInfos(JSONArray commonServices,
			List<CommonService> commonServicesList) {
		for (int i = 0; i < commonServices.size(); i++) {
			JSONObject commonServiceJson = (JSONObject) commonServices.get(i);
			CommonService commonService = new CommonService();
			ArrayList<Image> midImages = new ArrayList<Image>();
			commonService.setPhone((String) commonServiceJson.get("phone"));
			commonService.setStar((String) commonServiceJson.get("star"));
			commonService.setBusinessType((String) commonServiceJson.get("businessType"));
			commonService.setPlaceName((String) commonServiceJson.get("placeName"));
			commonService.setIntro((String) commonServiceJson.get("intro"));
			commonService.setCity((String) commonServiceJson.get("city"));
			// String.valueOf accepts a numeric id, so 42 becomes "42"; a missing id becomes the
			// text "null".
			commonService.setId(String.valueOf(commonServiceJson.get("id")));
			commonService.setPicPath((String) commonServiceJson.get("picPath"));
			// An image is made only for a non-empty picPath, so midImages is an empty list rather
			// than null when there is no picture.
			if(commonService.getPicPath() != null && !commonService.getPicPath().equals("")){
				Image image = new Image();
				image.setSize("2");
				image.setName(commonService.getPlaceName());
				image.setPath(commonService.getPicPath());
				midImages.add(image);
			}
			commonService.setMidImages(midImages);
			// Each price is set only when its key exists, and the setter is left uncalled
			// otherwise; a key present with JSON null still becomes "null".
			if (commonServiceJson.containsKey("normalPrice")) {
				commonService.setNormalPrice(String.valueOf(commonServiceJson.get("normalPrice")));
			}
			if (commonServiceJson.containsKey("weekendPrice")) {
				commonService.setWeekendPrice(String.valueOf(commonServiceJson.get("weekendPrice")));
			}
			if (commonServiceJson.containsKey("normalpriceInfo")) {
				commonService.setNormalPriceInfo(String.valueOf(commonServiceJson.get("normalpriceInfo")));
			}
			if (commonServiceJson.containsKey("weekendpriceInfo")) {
				commonService.setWeekendPriceInfo(String.valueOf(commonServiceJson.get("weekendpriceInfo")));
			}
			if (commonServiceJson.containsKey("nowPrice")) {
				commonService.setNowPrice(String.valueOf(commonServiceJson.get("nowPrice")));
			}
			commonService.setArea((String) commonServiceJson.get("area"));
			commonService.setAddress((String) commonServiceJson.get("address"));
			commonService.setLongitude((String) commonServiceJson.get("longitude"));
			commonService.setLatitude((String) commonServiceJson.get("latitude"));
			commonService.setBusinessId((String) commonServiceJson.get("businessId"));
			commonServicesList.add(commonService);
		}

	}

	public ArrayList<CommonService> getcommonServicesList() {
		return commonServicesList;
	}

	public String toString() {
		return "";
	}
	
}
