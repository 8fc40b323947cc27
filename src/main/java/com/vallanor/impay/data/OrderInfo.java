/*
 * Holds one order's product id, description, order id, merchant id, paid amount and status, with
 * getters and setters for each. setOrderDesc stores the description already URL-encoded as UTF-8,
 * so getOrderDesc returns the encoded form. clear() resets only the product id, description and
 * order id.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderInfo implements Serializable {

    private String productId = null;
    private String orderDesc = null;
    private String orderId = null;
    private String merchantId;
	private String realAmt = null;//实付金额
	private String orderStatus = null;
    /**
     * Description:默认订单状态为NULL
     * @return String
     */
    public String getOrderStatus() {
		return orderStatus;
	}
    /**
     * Description:设置订单状态
     * @param orderStatus 
     */
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * merchantId, realAmt and orderStatus keep their values after this call.
	 */
	public void clear(){
    	productId = null;
    	orderDesc = null;
    	orderId = null;
    }
    
    public void setProductId(String productId){
        this.productId = productId;
    }
    
    public String getProductId(){
        return productId;
    }

    public void setOrderDesc(String orderDesc){
        try {
        	// "a b" is stored as "a+b"; a null argument throws NullPointerException, and on an
        	// encoding failure the previous value is kept.
        	this.orderDesc = URLEncoder.encode(orderDesc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    public String getOrderDesc(){
        return orderDesc;
    }
    
    public String getOrderId(){
    	return orderId;
    }
    
    public void setOrderId(String orderId){
    	this.orderId = orderId;
    }
    
    public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	/**
	 * @return the realAmt
	 */
	public String getRealAmt() {
		return realAmt;
	}
	/**
	 * @param realAmt the realAmt to set
	 */
	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}
	
	

}
