/*
 * Serializable city used for flight or hotel search. It holds a code, name, pinyin, airport code
 * and names, Hotcity and coordinates, all as strings.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;

/**
 * 机票/酒店城市：城市名、代码、机场
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ApCode;
	private String ApName;
	private String Code;
	private String Name;
	private String Pinyin;
	private String ApEName;
	private String Hotcity;
	private String Longitude;
	private String Latitude;

	public String getApCode() {
		return ApCode;
	}

	public void setApCode(String apCode) {
		ApCode = apCode;
	}

	public String getApName() {
		return ApName;
	}

	public void setApName(String apName) {
		ApName = apName;
	}

	/**
	 * getName, getPinyin and getCode feed AutoCompleteAdapter's prefix matching, and getName is
	 * also the text shown and put into the field.
	 */
	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPinyin() {
		return Pinyin;
	}

	public void setPinyin(String pinyin) {
		Pinyin = pinyin;
	}

	/**
	 * ApEName, Hotcity, Longitude and Latitude have setters only, so nothing in this class reads
	 * them back.
	 */
	public void setApEName(String apEName) {
		ApEName = apEName;
	}

	public void setHotcity(String hotcity) {
		Hotcity = hotcity;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setlatitude(String latitude) {
		Latitude = latitude;
	}
}
