/*
 * Holds one public-fee city by province name and code and by city name and code. There are setters
 * only, so the values cannot be read back through this class.
 */
package com.vallanor.impay.data;

public class PublicFeeCityBean {

	private String provinceName;
	private String provinceCode;
	private String cityName;
	private String cityCode;

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
