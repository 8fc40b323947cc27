/*
 * One product record with type, number, name, unit price and memo, all held as strings.
 */
package com.vallanor.impay.data;

public class Record {

	private String productType;
	private String productNo;
	private String productName;
	/**
	 * unitprice is text, so it must be parsed before any arithmetic; a null or badly formatted
	 * value fails at that parse, not here.
	 */
	private String unitprice;
	private String memo;

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	/**
	 * memo can be set but has no getter, so it is never read back through this class.
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
