/*
 * Hotel booking account data held as strings: account, email, IsFirst, member id, order code,
 * Paid, password, total money and Xlb.
 */
package com.vallanor.impay.hotel;

/**
 * 酒店预订账户信息
 */
public class AccountInfo {
	private String Account;
	private String Email;
	private String IsFirst;
	private String Memberid;
	private String OrderCode;
	private String Paid;
	private String Password;
	private String TotalMoney;
	private String Xlb;

	/**
	 * Every field here has only a setter, so nothing can be read back through this class once it
	 * has been set.
	 */
	public void setAccount(String account) {
		Account = account;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setIsFirst(String isFirst) {
		IsFirst = isFirst;
	}

	public void setMemberid(String memberid) {
		Memberid = memberid;
	}

	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}

	public void setPaid(String paid) {
		Paid = paid;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setTotalMoney(String totalMoney) {
		TotalMoney = totalMoney;
	}

	public void setXlb(String xlb) {
		Xlb = xlb;
	}
}
