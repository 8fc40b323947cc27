/*
 * Serializable holder for one fare class of a flight, with every value kept as a string. It also
 * has two static helpers that turn a seat code and a ticket count into display text.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;

public class FlightInfoDetail implements Serializable {
	private String count;// 余票张数大于9的 显示>9张
	/**
	 * A discount in tenths, which FlightInfoActivity.convertReturnList parses as an integer.
	 */
	private String zk;
	private String seat;
	private String price_cost;
	private String price_sale;
	private String price_stand;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getZk() {
		return zk;
	}

	public void setZk(String zk) {
		this.zk = zk;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getPrice_cost() {
		return price_cost;
	}

	public void setPrice_cost(String price_cost) {
		this.price_cost = price_cost;
	}

	public String getPrice_sale() {
		return price_sale;
	}

	public void setPrice_sale(String price_sale) {
		this.price_sale = price_sale;
	}

	public String getPrice_stand() {
		return price_stand;
	}

	public void setPrice_stand(String price_stand) {
		this.price_stand = price_stand;
	}

	/**
	 * Maps F, C and Y to the first-class, business-class and economy-class labels. Any other code
	 * also gives economy, and a null code throws NullPointerException.
	 */
	public static String getSeatTypeStrgetSeatTypeStringing(String s) {
		String retString;
		if (s.equals("F"))
			retString = "头等舱";
		else if (s.equals("C"))
			retString = "公务舱";
		else if (s.equals("Y"))
			retString = "经济舱";
		else
			retString = "经济舱";
		return retString;
	}

	/**
	 * An empty count string is shown as ">9", as the note on count describes. Any other value is
	 * returned unchanged.
	 */
	public static String getNumFlightDetail(String s) {
		String retString;
		if (s.equals(""))
			retString = ">9";
		else
			retString = s;
		return retString;
	}
}
