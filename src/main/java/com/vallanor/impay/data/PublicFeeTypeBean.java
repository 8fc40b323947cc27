/*
 * Holds one public-fee item type by id, name, type and corporation. It has setters only, so none
 * of these fields can be read back through the class.
 */
package com.vallanor.impay.data;

public class PublicFeeTypeBean {

	private String itemId;
	private String itemName;
	private String itemType;
	private String corporation;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}
}
