/*
 * Holds one merchant's text fields and a pair of coordinates as a serializable bean with plain
 * accessors and no logic.
 */
package com.melrefen.entity;

import java.io.Serializable;

public class Merchant implements Serializable {
	private String ca_address;
	private String ca_place;
	
	private String ca_refpoi;
	
	private String ca_tel;
	
	/**
	 * ca_x and ca_y are boxed Double, so either can be null; assigning a null one to a primitive
	 * double throws NullPointerException.
	 */
	private Double ca_x;
	
	private Double ca_y;

	public String getCa_address() {
		return ca_address;
	}

	public void setCa_address(String ca_address) {
		this.ca_address = ca_address;
	}

	public String getCa_place() {
		return ca_place;
	}

	public void setCa_place(String ca_place) {
		this.ca_place = ca_place;
	}

	public String getCa_refpoi() {
		return ca_refpoi;
	}

	public void setCa_refpoi(String ca_refpoi) {
		this.ca_refpoi = ca_refpoi;
	}

	public String getCa_tel() {
		return ca_tel;
	}

	public void setCa_tel(String ca_tel) {
		this.ca_tel = ca_tel;
	}

	public Double getCa_x() {
		return ca_x;
	}

	public void setCa_x(Double ca_x) {
		this.ca_x = ca_x;
	}

	public Double getCa_y() {
		return ca_y;
	}

	public void setCa_y(Double ca_y) {
		this.ca_y = ca_y;
	}

}
