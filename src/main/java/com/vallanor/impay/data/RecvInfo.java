/*
 * Serializable payment record kept as plain strings.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 付款记录：订单号、收款手机号、金额、日期和附言
 */
public class RecvInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String phoneNumber;
	private String amount;
	private String date;
	private String comment;

	/**
	 * Only phoneNumber and amount have getters; orderId, date and comment are written but cannot
	 * be read through this class.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * amount is stored as the text given, without any parsing or checking.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
