/*
 * Holds one station's code, first code, name and full code. The station name and first code are
 * the two values the train AutoCompleteAdapter matches on.
 */
package com.vallanor.impay.train;

/**
 * 火车站
 */
public class TrainCity {
	private String Code;
	private String FirstCode;
	private String StationName;
	private String FullCode;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getFirstCode() {
		return FirstCode;
	}

	public void setFirstCode(String firstCode) {
		FirstCode = firstCode;
	}

	public String getStationName() {
		return StationName;
	}

	public void setStationName(String stationName) {
		StationName = stationName;
	}

	public void setFullCode(String fullCode) {
		FullCode = fullCode;
	}
}
