/*
 * Serializable hotel record: identity, name, address, phone, star code, lowest price, pictures,
 * rooms, descriptions, comment counts, location and two dates. The first sixteen fields, through
 * TrafficAndAroundInformations, have getters and setters. The remaining twelve have only setters,
 * so they cannot be read back through this class.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 酒店信息
 */
public class Hotel implements Serializable {
	/**
	 * Kept at 1 so that copies serialized before a field is added stay readable, with the new
	 * field reading back as null.
	 */
	private static final long serialVersionUID = 1L;

	private String Address;
	private String BookingRuleDesc;
	private String ExtendDespField;
	private String FeatureInfo;
	private String GeneralAmenities;
	private String HotelId;
	private String HotelName;
	private String Idate;
	/**
	 * LowestPrice is text, so parse it before comparing or sorting by price, since in string order
	 * "100" comes before "99".
	 */
	private String LowestPrice;
	private String Odate;
	private String Phone;
	/**
	 * PicUrl holds one picture address and PicUrls a list; nothing in this class keeps the two
	 * consistent.
	 */
	private String PicUrl;
	private ArrayList<String> PicUrls;
	/**
	 * Serializing a hotel writes every Room in this list, so Room must be Serializable or writing
	 * throws NotSerializableException.
	 */
	private ArrayList<Room> Rooms;
	private String StarCode;
	private String TrafficAndAroundInformations;
	private String AreaName;
	/**
	 * Comment counts, distance, rating and coordinates are strings that stay null until set, so
	 * any numeric use must parse them first.
	 */
	private String BadCommentCount;
	private String CityName;
	private String Distance;
	private String DistrictName;
	private String ExtendByteField;
	private String GoodCommentCount;
	private String HelpfulTips;
	private String Latitude;
	private String Longitude;
	private String Rating;
	private String TotalCommentCount;

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getBookingRuleDesc() {
		return BookingRuleDesc;
	}

	public void setBookingRuleDesc(String bookingRuleDesc) {
		BookingRuleDesc = bookingRuleDesc;
	}

	public String getExtendDespField() {
		return ExtendDespField;
	}

	public void setExtendDespField(String extendDespField) {
		ExtendDespField = extendDespField;
	}

	public String getFeatureInfo() {
		return FeatureInfo;
	}

	public void setFeatureInfo(String featureInfo) {
		FeatureInfo = featureInfo;
	}

	public String getGeneralAmenities() {
		return GeneralAmenities;
	}

	public void setGeneralAmenities(String generalAmenities) {
		GeneralAmenities = generalAmenities;
	}

	public String getHotelId() {
		return HotelId;
	}

	public void setHotelId(String hotelId) {
		HotelId = hotelId;
	}

	public String getHotelName() {
		return HotelName;
	}

	public void setHotelName(String hotelName) {
		HotelName = hotelName;
	}

	public String getIdate() {
		return Idate;
	}

	public void setIdate(String idate) {
		Idate = idate;
	}

	public String getLowestPrice() {
		return LowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		LowestPrice = lowestPrice;
	}

	public String getOdate() {
		return Odate;
	}

	public void setOdate(String odate) {
		Odate = odate;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}

	/**
	 * Returns the stored list, not a copy, so edits made through it change this hotel.
	 */
	public ArrayList<String> getPicUrls() {
		return PicUrls;
	}

	public void setPicUrls(ArrayList<String> picUrls) {
		PicUrls = picUrls;
	}

	public ArrayList<Room> getRooms() {
		return Rooms;
	}

	/**
	 * Stores the given list reference, so a caller that keeps and later edits that list also
	 * changes this hotel's rooms.
	 */
	public void setRooms(ArrayList<Room> rooms) {
		Rooms = rooms;
	}

	public String getStarCode() {
		return StarCode;
	}

	public void setStarCode(String starCode) {
		StarCode = starCode;
	}

	public String getTrafficAndAroundInformations() {
		return TrafficAndAroundInformations;
	}

	public void setTrafficAndAroundInformations(String trafficAndAroundInformations) {
		TrafficAndAroundInformations = trafficAndAroundInformations;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public void setBadCommentCount(String badCommentCount) {
		BadCommentCount = badCommentCount;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public void setDistrictName(String districtName) {
		DistrictName = districtName;
	}

	public void setExtendByteField(String extendByteField) {
		ExtendByteField = extendByteField;
	}

	public void setGoodCommentCount(String goodCommentCount) {
		GoodCommentCount = goodCommentCount;
	}

	public void setHelpfulTips(String helpfulTips) {
		HelpfulTips = helpfulTips;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setRating(String rating) {
		Rating = rating;
	}

	public void setTotalCommentCount(String totalCommentCount) {
		TotalCommentCount = totalCommentCount;
	}
}
