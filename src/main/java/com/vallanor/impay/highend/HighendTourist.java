/*
 * Serializable travel product holding images, a picture path, price, info, name, start time,
 * business type and id.
 */
package com.vallanor.impay.highend;

import java.io.Serializable;
import java.util.ArrayList;
import com.vallanor.impay.hotel.Image;

/**
 * 高端旅游产品
 */
public class HighendTourist implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Serializing a product also writes every Image in this list, so Image must be Serializable or
	 * writing fails with NotSerializableException.
	 */
	private ArrayList<Image> MidImages;
	private String PicPath;
	private String Price;
	private String ProductInfo;
	private String ProductName;
	private String StartTime;
	private String BusinessType;
	private String Id;

	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this product.
	 */
	public ArrayList<Image> getMidImages() {
		return MidImages;
	}

	public void setMidImages(ArrayList<Image> midImages) {
		MidImages = midImages;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getProductInfo() {
		return ProductInfo;
	}

	public void setProductInfo(String productInfo) {
		ProductInfo = productInfo;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	/**
	 * BusinessType and Id can only be set, not read back, through this class.
	 */
	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}

	public void setId(String id) {
		Id = id;
	}
}
