/*
 * A plain holder for a partner id, product id, phone number, out trade number and total fee, all
 * Strings that start as null. clear() returns every field to null.
 */
package com.vallanor.impay.data;

public class PartnerInfo  {

    /**
     * Fields use underscore names while the accessors use camel case, and phone is reached through
     * setPhoneNumber and getPhoneNumber.
     */
    private String partner_id = null;
    private String product_id = null;
    private String phone = null;
    private String out_trade_no = null;
    private String total_fee = null;

    public void clear() {
    	partner_id = null;
    	product_id = null;
    	phone = null;
    	out_trade_no = null;
    	total_fee = null;
    }

    public void setPartnerId(String partnerId) {
        this.partner_id = partnerId;
    }

    public String getPartnerId() {
        return partner_id;
    }

    public void setProductId(String productId) {
        this.product_id = productId;
    }

    public String getProductId() {
        return product_id;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.out_trade_no = outTradeNo;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    /**
     * Stores the number under the phone field.
     */
    public void setPhoneNumber(String phoneNum) {
        this.phone = phoneNum;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setTotalFee(String totalFee) {
        this.total_fee = totalFee;
    }

    public String getTotalFee() {
        return total_fee;
    }

}
