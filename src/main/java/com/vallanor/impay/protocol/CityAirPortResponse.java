/*
 * Parses the city and airport lookup body into two parallel lists. Every airport of every city
 * produces one Airport and one City entry, added together so the two lists line up by index. It
 * also keeps the version and the count string sent alongside them. The getters return null until
 * parseBody has run.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.flight.Airport;
import com.vallanor.impay.flight.City;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 城市及机场代码查询返回报文类
 * 
 * 
 */

public class CityAirPortResponse extends ResponseMessage {
	// 城市数量
	private String cityCount;
	
	// 机场代码的版本
	private String version;
	
	// 城市列表
	private List<City> cityList;
	
	// 机场列表
	private List<Airport> airPortList;
	
	public CityAirPortResponse() {
		super();
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// A body without cities is rejected with ParseException before any field or list is
		// touched, so the results of an earlier parse survive a failed one.
		JSONArray citys = (JSONArray) obj.get("cities");
		if(citys == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);															
		}
		// The city count is read from the airPortCount key.
		this.cityCount = (String) obj.get("airPortCount");
		this.version = (String) obj.get("version");
		
		cityList = new ArrayList<City>();
		airPortList = new ArrayList<Airport>();
		
		for (int i = 0; i < citys.size(); ++i) {
			JSONObject city = (JSONObject)citys.get(i);
			JSONArray airports = (JSONArray) city.get("airports");
			// A city without an airports array adds nothing to either list.
			if(airports == null) {
				continue;
			} else {
				// In a single-airport city, the City entry keeps the city's name and pinyin; in
				// both branches, City.apCode gets the city's code and City.code gets the airport's
				// apCode.
				if(airports.size() == 1){ // 一个城市只有一个机场
					City cityModel = new City();
					cityModel.setName((String) city.get("name"));
					cityModel.setApCode((String) city.get("code"));
					cityModel.setPinyin((String) city.get("pinyin"));
					cityModel.setHotcity((String) city.get("hotcity"));
					
					for(int j = 0; j< airports.size(); ++j) {
						JSONObject airport = (JSONObject)airports.get(j);
						
						cityModel.setCode((String) airport.get("apCode"));
						cityModel.setApName((String) airport.get("apName"));
						cityModel.setApEName((String) airport.get("apEName"));
						
						Airport airPortModel = new Airport();
						airPortModel.setCityName((String) city.get("name"));
						airPortModel.setCityCode((String) city.get("code"));
						airPortModel.setCityPinyin((String) city.get("pinyin"));
						airPortModel.setHotcity((String) city.get("hotcity"));
						
						airPortModel.setApCode((String) airport.get("apCode"));
						airPortModel.setApName((String) airport.get("apName"));
						airPortModel.setApEName((String) airport.get("apEName"));

						airPortList.add(airPortModel);
						cityList.add(cityModel);
					}
				}else{ // 一个城市有多个机场
					// In a city with several airports, each airport gets its own City entry named
					// after that airport's apName. A city with two airports therefore yields two
					// City rows, each with its own airport code, plus two Airport rows that share
					// the city's name and code.
					for(int j = 0; j< airports.size(); ++j) {
						City cityModel = new City();
						
						cityModel.setApCode((String) city.get("code"));
						cityModel.setHotcity((String) city.get("hotcity"));
						
						JSONObject airport = (JSONObject)airports.get(j);
						cityModel.setPinyin((String) city.get("pinyin"));
						cityModel.setName((String) airport.get("apName"));
						cityModel.setCode((String) airport.get("apCode"));
						cityModel.setApName((String) airport.get("apName"));
						cityModel.setApEName((String) airport.get("apEName"));

						
						Airport airPortModel = new Airport();
						airPortModel.setCityName((String) city.get("name"));
						airPortModel.setCityCode((String) city.get("code"));
						airPortModel.setCityPinyin((String) city.get("pinyin"));
						airPortModel.setHotcity((String) city.get("hotcity"));
						
						airPortModel.setApCode((String) airport.get("apCode"));
						airPortModel.setApName((String) airport.get("apName"));
						airPortModel.setApEName((String) airport.get("apEName"));

						
						airPortList.add(airPortModel);
						cityList.add(cityModel);
					}
				}
			}
		}
	}

	/**
	 * 取城市列表信息
	 * 
	 */
	public List<City> getCityList() {
		return cityList;
	}

	/**
	 * 取机场列表信息
	 * 
	 */
	public List<Airport> getAirPortList() {
		return airPortList;
	}

	/**
	 * 取城市总数
	 * 
	 */
	public String getCityCount() {
		return cityCount;
	}

	/**
	 * 取当前机场代码版本
	 * 
	 * @return
	 */
	public String getVersion() {
		return version;
	}
	
}
