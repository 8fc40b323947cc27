/*
 * Holds one record of eight String fields as a serializable bean with plain accessors and no
 * logic; every value, dates and hours included, is kept as text exactly as set, and null is
 * allowed.
 */
package com.melrefen.entity;

import java.io.Serializable;

public class PoiInfo  implements Serializable {
	
	/**
	 * http is only a String; nothing here checks that it holds a well-formed address.
	 */
	private String http;
	
	private String payment;
	
	private String tese;
	
	private String desc;
	
	private String mdate;
	
	private String bhours;
	
	private String state;
	
	private String businfo;

	public String getMdate() {
		return mdate;
	}

	public void setMdate(String mdate) {
		this.mdate = mdate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}


	public String getTese() {
		return tese;
	}

	public void setTese(String tese) {
		this.tese = tese;
	}

	public String getHttp() {
		return http;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public String getBhours() {
		return bhours;
	}

	public void setBhours(String bhours) {
		this.bhours = bhours;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBusinfo() {
		return businfo;
	}

	public void setBusinfo(String businfo) {
		this.businfo = businfo;
	}

}
