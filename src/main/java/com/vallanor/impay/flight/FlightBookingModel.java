/*
 * Holds a flight booking result as strings: totals, result code, member and order ids, account
 * fields, email and password.
 */
package com.vallanor.impay.flight;

/**
 * 机票预订结果
 */
public class FlightBookingModel {
	/**
	 * The money amounts are text, so they must be parsed before arithmetic; nothing here links
	 * AllTotalMoney, TotalMoney and ActualMoney to each other.
	 */
	private String AllTotalMoney;
	private String Code;
	private String MemberId;
	private String ActualMoney;
	private String CabinPriceChange;
	private String Email;
	private String IsFirst;
	private String OrderId;
	private String Password;
	private String TotalMoney;
	private String WebAccount;
	private String XlbAccount;

	/**
	 * Only AllTotalMoney, Code and MemberId can be read back; the other nine fields are set but
	 * have no getter here.
	 */
	public String getAllTotalMoney() {
		return AllTotalMoney;
	}

	public void setAllTotalMoney(String allTotalMoney) {
		AllTotalMoney = allTotalMoney;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getMemberId() {
		return MemberId;
	}

	public void setMemberId(String memberId) {
		MemberId = memberId;
	}

	public void setActualMoney(String actualMoney) {
		ActualMoney = actualMoney;
	}

	public void setCabinPriceChange(String cabinPriceChange) {
		CabinPriceChange = cabinPriceChange;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setIsFirst(String isFirst) {
		IsFirst = isFirst;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setTotalMoney(String totalMoney) {
		TotalMoney = totalMoney;
	}

	public void setWebAccount(String webAccount) {
		WebAccount = webAccount;
	}

	public void setXlbAccount(String xlbAccount) {
		XlbAccount = xlbAccount;
	}
}
