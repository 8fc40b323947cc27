/*
 * Airport record holding its code, English and local names, city code, city name, city pinyin and
 * Hotcity, all as strings. There are setters only, so nothing can be read back through this class.
 */
package com.vallanor.impay.flight;

/**
 * 机场信息
 */
public class Airport {
	private String ApCode;
	private String ApEName;
	private String ApName;
	private String CityCode;
	private String CityName;
	private String CityPinyin;
	private String Hotcity;

	public void setApCode(String apCode) {
		ApCode = apCode;
	}

	public void setApEName(String apEName) {
		ApEName = apEName;
	}

	public void setApName(String apName) {
		ApName = apName;
	}

	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public void setCityPinyin(String cityPinyin) {
		CityPinyin = cityPinyin;
	}

	public void setHotcity(String hotcity) {
		Hotcity = hotcity;
	}
}
