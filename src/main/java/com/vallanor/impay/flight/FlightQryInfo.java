/*
 * Carries a flight search's criteria (cities, their codes, airports, date, airline and time zone)
 * as plain strings with getters and setters. It also provides the static lookup getFlihtName,
 * which turns a flight number into an airline name. FlightOrderMessageActivity uses that lookup
 * for the detail screen.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;

public class FlightQryInfo implements Serializable{
	/**
	 * A fixed serial version keeps the serialized form readable by this class as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 城市一
	private String departureCity;
	// 城市二
	private String arrivalCity;
	// 预订日期
	private String departureDate;
	// 航空公司
	private String airlineCompany;

	private String timeZone;
	// 出发城市代码
	private String departureCityCode;

	// 到达城市代码
	private String arrivalCityCode;

	// 航空公司代码
	private String airlineCompanyCode;

	// 到达机场代码
	private String arrivalAirportCode;
	// 到达机场
	private String arrivalAirport;

	// 出发机场代码
	private String departureAirportCode;
	// 出发机场
	private String departureAirport;

	public String getDepartureCity() {
		return departureCity;
	}

	public void setDepartureCity(String departureCity) {
		this.departureCity = departureCity;
	}

	public String getArrivalCity() {
		return arrivalCity;
	}

	public void setArrivalCity(String arrivalCity) {
		this.arrivalCity = arrivalCity;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getAirlineCompany() {
		return airlineCompany;
	}

	public void setAirlineCompany(String airlineCompany) {
		this.airlineCompany = airlineCompany;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDepartureCityCode() {
		return departureCityCode;
	}

	public void setDepartureCityCode(String departureCityCode) {
		this.departureCityCode = departureCityCode;
	}

	public String getArrivalCityCode() {
		return arrivalCityCode;
	}

	public void setArrivalCityCode(String arrivalCityCode) {
		this.arrivalCityCode = arrivalCityCode;
	}

	public String getAirlineCompanyCode() {
		return airlineCompanyCode;
	}

	public void setAirlineCompanyCode(String airlineCompanyCode) {
		this.airlineCompanyCode = airlineCompanyCode;
	}

	public String getArrivalAirportCode() {
		return arrivalAirportCode;
	}

	public void setArrivalAirportCode(String arrivalAirportCode) {
		this.arrivalAirportCode = arrivalAirportCode;
	}

	public String getArrivalAirport() {
		return arrivalAirport;
	}

	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}

	public String getDepartureAirportCode() {
		return departureAirportCode;
	}

	public void setDepartureAirportCode(String departureAirportCode) {
		this.departureAirportCode = departureAirportCode;
	}

	public String getDepartureAirport() {
		return departureAirport;
	}

	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}
	
	/**
	 * Takes the flight number's first two characters and searches flightKey in order. The match's
	 * index picks the name from flightValue. For example, "MU5101" matches "MU" at index 1 and
	 * returns flightValue[1]. An empty string is returned when there is no match, for null, and
	 * for inputs of two characters or fewer.
	 */
	public static String getFlihtName(String flight){
		String[] flightValue = {"中国国际航空","中国东方航空","中国新华航空"
				,"厦门航空","中国西北航空","新疆航空"
				,"中国南方航空","云南航空","中国西南航空","四川航空","中国北方航空"
				,"上海航空","浙江航空","长城航空","中原航空","武汉航空","海南航空"
				,"贵州航空","长安航空","深圳航空","南京航空","福建航空","山东航空","中国吉祥航空"};
		// Parallel to flightValue: both hold 24 entries, and the key at each index belongs to the
		// name at the same index, so any additions must keep the two arrays in step.
		String[] flightKey = {"CA","MU","X2"
				,"MF","WH","XO"
				,"CZ","3Q","SZ","3U","CJ"
				,"FM","F6","G8","Z2","WU","HU"
				,"G4","2Z","ZH","3W","IV","SC","HO"};
		int i=0;
		String flightName="";
		// The input must be longer than two characters, so a bare prefix such as "CA" returns an
		// empty string.
		if(flight!=null&&flight.length()>2){
			while (i<flightKey.length) {
				if(flightKey[i].equals(flight.substring(0, 2))){
					flightName = flightValue[i];
					break;
				}
				i++;
			}
		}
		return flightName;
	}
	
}
