/*
 * Turns the resultBean array of a query response into HighendTourist objects, each with at most
 * one image built from its picture path; parseBody creates a fresh list and extractHignendTourists
 * fills it entry by entry.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.highend.HighendTourist;
import com.vallanor.impay.hotel.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class HtQueryResponseMessage extends QZResponseMessage {

	ArrayList<HighendTourist> htsList;

	@Override
	// body's content-to-object conversion
	protected void parseBody(JSONObject obj) throws ParseException {
		htsList = new ArrayList<HighendTourist>();
		// A missing resultBean leaves htsList empty instead of raising an error.
		JSONArray hts = (JSONArray) obj.get("resultBean");
		if (hts != null) {
			extractHignendTourists(hts, htsList);
		}
	}

	private void extractHignendTourists(JSONArray hts,
			List<HighendTourist> highendTouristsList) {
		for (int i = 0; i < hts.size(); i++) {
			JSONObject htJson = (JSONObject) hts.get(i);
			HighendTourist ht = new HighendTourist();
			ArrayList<Image> midImages = new ArrayList<Image>();
			// String.valueOf lets a numeric id through: 12 becomes "12", and an absent id becomes
			// "null".
			ht.setId(String.valueOf(htJson
					.get("id")));
			ht.setProductName((String) htJson.get("productName"));
			ht.setProductInfo((String) htJson.get("productInfo"));
			ht.setBusinessType((String) htJson.get("businessType"));
			ht.setStartTime((String) htJson.get("startTime"));
			ht.setPrice((String) htJson.get("price"));
			ht.setPicPath((String) htJson.get("picPath"));
			// Only a non-null, non-empty picPath yields an image; otherwise midImages is still
			// set, as an empty list.
			if (ht.getPicPath() != null && !ht.getPicPath().equals("")) {
				Image image = new Image();
				image.setSize("2");
				image.setName(ht.getProductName());
				image.setPath(ht.getPicPath());
				midImages.add(image);
			}
			ht.setMidImages(midImages);
			htsList.add(ht);
		}
	}

	public ArrayList<HighendTourist> getHtsList() {
		return htsList;
	}

	@Override
	public String toString() {
		return "";
	}
}
