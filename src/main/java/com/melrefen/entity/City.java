/*
 * A plain holder for a city's name, number and District list. setDistrict stores the list
 * reference as given.
 */
package com.melrefen.entity;

import java.util.List;

/**
 * 城市：名称、编号及其下的区域（city.xml 的一个 display）
 */
public class City {
	private String city;
	private String cityNo;
	private List<District> district;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public List<District> getDistrict() {
		return district;
	}

	public void setDistrict(List<District> district) {
		this.district = district;
	}
}
