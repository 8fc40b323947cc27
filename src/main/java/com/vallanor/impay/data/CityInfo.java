/*
 * Holds a province and a city, each by name and code; being Serializable, it can be written out
 * whole, for example as an Intent extra.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 开户城市：省份和城市的名称及代码
 */
public class CityInfo implements Serializable {

	/**
	 * Fixed at 1, so copies serialized before a field is added stay readable, and the new field
	 * reads back as null.
	 */
	private static final long serialVersionUID = 1L;

	private String provinceName;
	private String provinceCode;
	private String cityName;
	private String cityCode;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
