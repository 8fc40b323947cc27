/*
 * Serializable holder for one traffic fine, passed between screens as an intent extra;
 * MyFineDetailsActivity reads it from "record". Each field is a String with a plain getter and
 * setter.
 */
package com.vallanor.impay.laterpay;

import java.io.Serializable;

/**
 * 交通罚单对象
 */
public class TrafficFineRecord implements Serializable {

	/**
	 * Fixed version id; Java deserialization rejects a stream whose id differs from the class's.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Shown as the fine id and sent as secondaryUniqueCode when the fine is paid.
	 */
	private String secondaryUnicode;
	private String fineTime;  		//罚款时间
	private String place;     		//罚款地点
	private String reason;    		//罚款原因
	/**
	 * Like latefine, an encoded string that MyFineDetailsActivity passes through
	 * MoneyEncoder.decode2UnitYuan before display.
	 */
	private String fineAmt;   		//罚款金额
	private String degree;    		//计分
	private String latefine;  		//滞纳金
	private String lanProcess;
	
	public String getSecondaryUnicode() {
		return secondaryUnicode;
	}
	
	public void setSecondaryUnicode(String secondaryUnicode) {
		this.secondaryUnicode = secondaryUnicode;
	}
	
	public String getFineTime() {
		return fineTime;
	}
	
	public void setFineTime(String fineTime) {
		this.fineTime = fineTime;
	}
	
	public String getPlace() {
		return place;
	}
	
	public void setPlace(String place) {
		this.place = place;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public String getFineAmt() {
		return fineAmt;
	}
	
	public void setFineAmt(String fineAmt) {
		this.fineAmt = fineAmt;
	}
	
	public String getDegree() {
		return degree;
	}
	
	public void setDegree(String degree) {
		this.degree = degree;
	}
	
	public String getLatefine() {
		return latefine;
	}
	
	public void setLatefine(String latefine) {
		this.latefine = latefine;
	}
	
	
	public String getLanProcess() {
		return lanProcess;
	}
	
	public void setLanProcess(String lanProcess) {
		this.lanProcess = lanProcess;
	}

	/**
	 * Static accessor for the serialization id; always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
