/*
 * Serializable details of one public-fee item: city, item name, corporation, input type and
 * company id, all strings with getters and setters.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, one is computed from the class shape, so altering the class
 * makes copies serialized earlier unreadable.
 */
public class PublicFeeItemDetailbean implements Serializable {

	private String city;
	private String itemName;
	private String corporation;
	private String inputType;
	private String companyId;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
