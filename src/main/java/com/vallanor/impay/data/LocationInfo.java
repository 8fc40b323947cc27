/*
 * Latitude and longitude, both kept as strings.
 */
package com.vallanor.impay.data;

/**
 * 经纬度
 */
public class LocationInfo {

	/**
	 * These default to empty strings, so the no-argument constructor never yields null; the
	 * two-argument one stores whatever it is given, null included.
	 */
	private String lat = "";
	private String lon = "";

	public LocationInfo() {
	}

	public LocationInfo(String lat, String lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
