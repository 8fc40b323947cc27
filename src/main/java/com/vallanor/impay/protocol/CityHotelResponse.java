/*
 * Turns a response's resultList into flat lists of cities and of their areas, plus a version
 * string. parseBody fills all three fields, and the getters return them as they stand, so they are
 * null until a parse has run.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.Area;
import com.vallanor.impay.flight.City;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class CityHotelResponse extends ResponseMessage {

	private List<City> cityList;
	private List<Area> areaList;
	private String version;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray citys = (JSONArray) obj.get("resultList");
		// A missing resultList fails the parse before any field is touched, so results from an
		// earlier parse survive.
		if (citys == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		version = (String) obj.get("version");
		cityList = new ArrayList<City>();
		areaList = new ArrayList<Area>();
		for (int i = 0; i < citys.size(); i++) {
			JSONObject city = (JSONObject) citys.get(i);
			City cityModel = new City();
			cityModel.setName((String) city.get("name"));
			cityModel.setCode((String) city.get("code"));
			// Each entry needs a pinyin, since toUpperCase is called on it directly.
			cityModel.setPinyin(((String) city.get("pinyin")).toUpperCase());
			cityModel.setlatitude((String) city.get("latitude"));
			cityModel.setLongitude((String) city.get("longitude"));
			cityList.add(cityModel);
			JSONArray areas = (JSONArray) city.get("areas");
			// Cities without an areas array still stay in cityList.
			if (areas == null) {
				continue;
			}
			for (int j = 0; j < areas.size(); j++) {
				JSONObject area = (JSONObject) areas.get(j);
				Area areaModel = new Area();
				areaModel.setCityName((String) city.get("name"));
				areaModel.setCityCode((String) city.get("code"));
				// The area copies the raw pinyin, not the upper-cased one: "beijing" gives City
				// "BEIJING" but Area "beijing".
				areaModel.setCityPinyin((String) city.get("pinyin"));
				areaModel.setAreaName((String) area.get("name"));
				areaModel.setAreaCOde((String) area.get("code"));
				areaModel.setAreaType((String) area.get("type"));
				areaList.add(areaModel);
			}
		}
	}

	public List<City> getCityList() {
		return cityList;
	}

	public List<Area> getAreaList() {
		return areaList;
	}

	public String getVersion() {
		return version;
	}

}
