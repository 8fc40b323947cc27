/*
 * Serializable holder for one cabin offer: name, code, price, child price, discount and remaining
 * seats, all kept as strings, so it can be passed whole through a Bundle with putSerializable.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;

public class FlightCabinInfo implements Serializable{
	/**
	 * Fixed version id, so the serialized form is checked against this constant instead of a hash
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String cabinName;
	/**
	 * Prices and counts are stored unparsed; any numeric handling is left to callers.
	 */
	private String price;
	private String cabinCode;
	private String discount;
	private String seatNum;		//剩余座位
	private String childPrice;	//儿童价
	
	public String getChildPrice() {
		return childPrice;
	}
	public void setChildPrice(String childPrice) {
		this.childPrice = childPrice;
	}
	public String getCabinName() {
		return cabinName;
	}
	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getCabinCode() {
		return cabinCode;
	}
	public void setCabinCode(String cabinCode) {
		this.cabinCode = cabinCode;
	}
	public String getSeatNum() {
		return seatNum;
	}
	public void setSeatNum(String seatNum) {
		this.seatNum = seatNum;
	}
}
