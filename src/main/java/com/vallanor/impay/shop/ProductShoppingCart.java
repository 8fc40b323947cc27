/*
 * Holds one shared purchase list in which add and change never append a second entry for a barcode
 * already present. getInstance creates the cart and its list on first use, and the other methods
 * read or update that same list.
 */
package com.vallanor.impay.shop;

import com.vallanor.impay.data.ProductInfo;

import java.util.ArrayList;

public class ProductShoppingCart {
	private static ProductShoppingCart instance = null;

	private ArrayList<ProductInfo> productInfoList = null;

	public static ProductShoppingCart getInstance() {
		if (instance == null) {
			instance = new ProductShoppingCart();
			instance.productInfoList = new ArrayList<ProductInfo>();
		}
		return instance;
	}

	public ArrayList<ProductInfo> getProductList(){
		return productInfoList;
	}

	public void clear() {
		if (productInfoList != null){
			productInfoList.clear();
		}
	}

	/**
	 * Barcode X held with count 2 and pInfo bringing 3 of X: the stored entry becomes 5 and pInfo
	 * itself is not stored; a barcode not yet held appends pInfo as given.
	 */
	public void add(ProductInfo pInfo) {
		boolean isExist = false;
		for (ProductInfo pdtInfo : productInfoList) {
			if (pdtInfo.getProductBarcode().equals(pInfo.getProductBarcode())) {
				isExist = true;
				pdtInfo.setProductPurchaseNum(
						pdtInfo.getProductPurchaseNum() + pInfo.getProductPurchaseNum());
				break;
			}
		}

		if (isExist == false){
			productInfoList.add(pInfo);
		}
	}

	/**
	 * Overwrites instead of summing: held 2, then change to 3 gives 3, not 5.
	 */
	public void change(ProductInfo pInfo) {
		boolean isExist = false;
		for (ProductInfo pdtInfo : productInfoList) {
			if (pdtInfo.getProductBarcode().equals(pInfo.getProductBarcode())) {
				isExist = true;
				pdtInfo.setProductPurchaseNum(pInfo.getProductPurchaseNum());
				break;
			}
		}

		if (isExist == false){
			productInfoList.add(pInfo);
		}
	}

	/**
	 * Out-of-range indexes are ignored.
	 */
	public void delete(int index) {
		if(index >= 0 && index < productInfoList.size()){
			productInfoList.remove(index);
		}
	}

	/**
	 * Returns 0 when no entry has the barcode.
	 */
	public int numbersInShoppingCart(ProductInfo pInfo) {
		int num = 0;
		for (ProductInfo pdtInfo : productInfoList) {
			if (pdtInfo.getProductBarcode().equals(pInfo.getProductBarcode())) {
				num = pdtInfo.getProductPurchaseNum();
				break;
			}
		}
		return num;
	}

	public int getTotalNumberInShoppingCart(){
		int total = 0;
		for (ProductInfo pdtInfo : productInfoList) {
			total += pdtInfo.getProductPurchaseNum();
		}
		return total;
	}
}
