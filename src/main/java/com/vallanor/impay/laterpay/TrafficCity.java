/*
 * Mutable holder of one city entry's id, names, city id, plate prefix, three length values and a
 * proxy setting, all kept as strings. Several fields have setters only. The class does not
 * implement Serializable, so it cannot travel as a Serializable extra the way the other record
 * classes here can.
 */
package com.vallanor.impay.laterpay;

public class TrafficCity {

	private String id;
	private String name;
	private String cityName;
	private String cityID;
	private String carNumberPrefix;
	/**
	 * The length values stay as text, so any comparison with an input's length needs the caller to
	 * parse them first.
	 */
	private String carCodeLen;
	private String carOwnerLen;
	private String carEngineLen;
	/**
	 * Held as a string rather than a boolean; no value is interpreted here.
	 */
	private String proxyEnable;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public void setCarNumberPrefix(String carNumberPrefix) {
		this.carNumberPrefix = carNumberPrefix;
	}

	public String getCarCodeLen() {
		return carCodeLen;
	}

	public void setCarCodeLen(String carCodeLen) {
		this.carCodeLen = carCodeLen;
	}

	public void setCarOwnerLen(String carOwnerLen) {
		this.carOwnerLen = carOwnerLen;
	}

	public String getCarEngineLen() {
		return carEngineLen;
	}

	public void setCarEngineLen(String carEngineLen) {
		this.carEngineLen = carEngineLen;
	}

	public void setProxyEnable(String proxyEnable) {
		this.proxyEnable = proxyEnable;
	}
}
