/*
 * Plain holder for one area together with the city it belongs to; every field is a string and
 * starts as null.
 */
package com.vallanor.impay.data;

/**
 * 城市区域
 */
public class Area {
	private String AreaCOde;
	private String AreaName;
	private String AreaType;
	private String CityName;
	private String CityCode;
	private String CityPinyin;

	public String getAreaCOde() {
		return AreaCOde;
	}

	public void setAreaCOde(String areaCOde) {
		AreaCOde = areaCOde;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getAreaType() {
		return AreaType;
	}

	public void setAreaType(String areaType) {
		AreaType = areaType;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	/**
	 * CityCode and CityPinyin can be set but have no getters, so only the area fields and CityName
	 * can be read back.
	 */
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}

	public void setCityPinyin(String cityPinyin) {
		CityPinyin = cityPinyin;
	}
}
