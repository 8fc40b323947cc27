/*
 * Serializable value object holding one gift bag's fields, all as plain strings, with a getter and
 * setter for each. The receive-detail screen gets an instance as the "giftBig" intent extra and
 * reads it without changing it.
 */
package com.vallanor.impay.giftbag;

import java.io.Serializable;

public class GiftBig implements Serializable{
	/**
	 * Fixed so that an instance serialized into an Intent still matches when the class is loaded
	 * again.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 红包ID
	 */
    private String bagid;
    /**
     * 红包金额
     */
    private String bagamount;
    /**
     * 红包状态
     */
    private String state;
    /**
     * 礼包祝福图片ID
     */
    private String giftpicid;
    /**
     * 转赠日期
     */
    private String sendbagdate;
    /**
     * 转赠时间
     */
    private String sendbagtime;
    /**
     * 打开时间
     */
    private String openbagtime;
    /**
     * 打开日期
     */
    private String openbagdate;
    /**
     * 祝福语
     */
    private String sendworid;
    /**
     * 预计到账日期
     */
    private String planonintoaccountdate;
    /**
     * 收礼人
     */
    private String recever;
    /**
     * 送礼人
     */
    private String sender;
    /**
     * 订单号
     */
    private String orderid;
    /**
     * Sent as the giftId parameter when the detail screen requests the bag.
     */
    public String getBagid() {
        return bagid;
    }
    public void setBagid(String bagid) {
        this.bagid = bagid;
    }
    /**
     * Passed to MoneyEncoder.EncodeFormat for display.
     */
    public String getBagamount() {
        return bagamount;
    }
    public void setBagamount(String bagamount) {
        this.bagamount = bagamount;
    }
    /**
     * The detail screen sends its request only when this is "0" or "1".
     */
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    /**
     * Holds a 1-based index as text into the R.array.gift list, for example "2" for the second
     * entry.
     */
    public String getGiftpicid() {
        return giftpicid;
    }
    public void setGiftpicid(String giftpicid) {
        this.giftpicid = giftpicid;
    }
    /**
     * Read as an 8-character string split 4/2/2; any other length is not shown.
     */
    public String getSendbagdate() {
        return sendbagdate;
    }
    public void setSendbagdate(String sendbagdate) {
        this.sendbagdate = sendbagdate;
    }
    public String getSendbagtime() {
        return sendbagtime;
    }
    public void setSendbagtime(String sendbagtime) {
        this.sendbagtime = sendbagtime;
    }
    public String getOpenbagtime() {
        return openbagtime;
    }
    public void setOpenbagtime(String openbagtime) {
        this.openbagtime = openbagtime;
    }
    public String getOpenbagdate() {
        return openbagdate;
    }
    public void setOpenbagdate(String openbagdate) {
        this.openbagdate = openbagdate;
    }
    public String getSendworid() {
        return sendworid;
    }
    public void setSendworid(String sendworid) {
        this.sendworid = sendworid;
    }
    /**
     * Both displayed and sent as intoAccountTime, so a null value here fails in the detail
     * screen's length check.
     */
    public String getPlanonintoaccountdate() {
        return planonintoaccountdate;
    }
    public void setPlanonintoaccountdate(String planonintoaccountdate) {
        this.planonintoaccountdate = planonintoaccountdate;
    }
    public String getRecever() {
        return recever;
    }
    public void setRecever(String recever) {
        this.recever = recever;
    }
    /**
     * Shown in the detail screen's phone field.
     */
    public String getSender() {
        return sender;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public String getOrderid() {
        return orderid;
    }
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
