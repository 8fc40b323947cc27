/*
 * Serializable account details for a public-fee payment: contract number, customer name, balance,
 * amount to pay, and begin and end dates.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class PublicFeeUserDetailbean implements Serializable {

	private String contractNo;
	private String customerName;
	/**
	 * Balance, amount and both dates are strings in whatever format the setter received, so any
	 * arithmetic or date comparison must parse them first and cope with null before they are set.
	 */
	private String balance;
	private String payAmount;
	private String beginDate;
	private String endDate;

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
