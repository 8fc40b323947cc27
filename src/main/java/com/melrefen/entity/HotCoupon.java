/*
 * Holds one entry of a hot coupon listing as String properties with plain accessors and no logic;
 * it does not implement Serializable.
 */
package com.melrefen.entity;

public class HotCoupon {
	private String id;
	/**
	 * discount_rate, poiNums, couponNums and clicks are all Strings, so comparing them as stored
	 * goes by text, not number: "10" sorts before "9" because '1' precedes '9'. Parsing them first
	 * with Integer or Double throws NumberFormatException on empty or non-numeric text.
	 */
	private String discount_rate;
	private String title ;
    private String poiNums ;
	private String couponNums;
	private String address;
	private String clicks;
	private String sortType;
	private String brand;
	private String image_small;
	private String image_large;
	
	/**
	 * disisShowQr is its own field, separate from Coupon's dis_isshow, with only this one accessor
	 * pair.
	 */
	private String disisShowQr;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDiscount_rate() {
		return discount_rate;
	}
	public void setDiscount_rate(String discount_rate) {
		this.discount_rate = discount_rate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPoiNums() {
		return poiNums;
	}
	public void setPoiNums(String poiNums) {
		this.poiNums = poiNums;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getCouponNums() {
		return couponNums;
	}
	public void setCouponNums(String couponNums) {
		this.couponNums = couponNums;
	}
	
	public String getClicks() {
		return clicks;
	}
	public void setClicks(String clicks) {
		this.clicks = clicks;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getImage_small() {
		return image_small;
	}
	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}
	public String getImage_large() {
		return image_large;
	}
	public void setImage_large(String image_large) {
		this.image_large = image_large;
	}
	public String getDisisShowQr() {
		return disisShowQr;
	}
	public void setDisisShowQr(String disisShowQr) {
		this.disisShowQr = disisShowQr;
	}
	
	
}
