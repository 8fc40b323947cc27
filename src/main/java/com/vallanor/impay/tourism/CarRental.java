/*
 * Serializable holder of one rental car model: name, company, day, hour, night and over-distance
 * prices, driver fee, seat count, picture path, business type, id and night-price flag, all as
 * strings. CarRentalFeeActivity reads it from the "carRental" extra and shows the price fields as
 * they are. clear nulls every field.
 */
package com.vallanor.impay.tourism;

import java.io.Serializable;

/**
 * 租车车型
 */
public class CarRental implements Serializable {
	/**
	 * Fixed so that instances serialized earlier still deserialize; change it only when the
	 * serialized form must break.
	 */
	private static final long serialVersionUID = 1L;

	private String CarName;
	private String Company;
	/**
	 * Price fields are text and are shown directly, so their units and format are whatever the
	 * source supplied.
	 */
	private String DayPrice;
	private String DriverServiceFee;
	private String HoursPrice;
	private String MostPeople;
	private String NightPrice;
	private String OverDistancePrice;
	private String PicPath;
	private String BusinessType;
	private String Id;
	private String IsNightPrice;

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getDayPrice() {
		return DayPrice;
	}

	public void setDayPrice(String dayPrice) {
		DayPrice = dayPrice;
	}

	public String getDriverServiceFee() {
		return DriverServiceFee;
	}

	public void setDriverServiceFee(String driverServiceFee) {
		DriverServiceFee = driverServiceFee;
	}

	public String getHoursPrice() {
		return HoursPrice;
	}

	public void setHoursPrice(String hoursPrice) {
		HoursPrice = hoursPrice;
	}

	public String getMostPeople() {
		return MostPeople;
	}

	public void setMostPeople(String mostPeople) {
		MostPeople = mostPeople;
	}

	public String getNightPrice() {
		return NightPrice;
	}

	public void setNightPrice(String nightPrice) {
		NightPrice = nightPrice;
	}

	public String getOverDistancePrice() {
		return OverDistancePrice;
	}

	public void setOverDistancePrice(String overDistancePrice) {
		OverDistancePrice = overDistancePrice;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setIsNightPrice(String isNightPrice) {
		IsNightPrice = isNightPrice;
	}

	/** 释放车型信息 */
	public void clear() {
		// Resets all twelve fields. A field added to the class must also be added here, or it
		// survives clear.
		CarName = null;
		Company = null;
		DayPrice = null;
		DriverServiceFee = null;
		HoursPrice = null;
		MostPeople = null;
		NightPrice = null;
		OverDistancePrice = null;
		PicPath = null;
		BusinessType = null;
		Id = null;
		IsNightPrice = null;
	}
}
