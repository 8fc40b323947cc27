/*
 * Serializable holder for one flight's search fields, with its cabin list and the insurance name,
 * unit price and cost. Every value is a String, and the object travels between screens as an
 * intent extra. The order screen parses jj, ry and insure as integers for the total and writes
 * these fields into the order records.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;
import java.util.ArrayList;

public class FlightInfo implements Serializable {
	/**
	 * 航班信息
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * jj and ry are kept as text, but the order screen parses them with Integer.valueOf, so a
	 * decimal value there falls back to a price of 0.00.
	 */
	private String startCity, endCity, boarding, arr, date, total, totalpage,
			dep, to_time, go_time, ptype, flight, is_jt, jj, ry;

	/**
	 * Cabin options for this flight; null until the setter is called.
	 */
	private ArrayList<FlightInfoDetail> flightInfoDetails;
	
	private String text;//保险简名称
	/**
	 * Parsed as a whole number into the order total, and sent with insure_cost in each passenger
	 * record.
	 */
	private String insure;//保险单价
	private String insure_cost;//保险费用
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getInsure_cost() {
		return insure_cost;
	}

	public void setInsure_cost(String insure_cost) {
		this.insure_cost = insure_cost;
	}

	public String getInsure() {
		return insure;
	}

	public void setInsure(String insure) {
		this.insure = insure;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getBoarding() {
		return boarding;
	}

	public void setBoarding(String boarding) {
		this.boarding = boarding;
	}

	public String getArr() {
		return arr;
	}

	public void setArr(String arr) {
		this.arr = arr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public String getGo_time() {
		return go_time;
	}

	public void setGo_time(String go_time) {
		this.go_time = go_time;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getIs_jt() {
		return is_jt;
	}

	public void setIs_jt(String is_jt) {
		this.is_jt = is_jt;
	}

	public String getJj() {
		return jj;
	}

	public void setJj(String jj) {
		this.jj = jj;
	}

	public String getRy() {
		return ry;
	}

	public void setRy(String ry) {
		this.ry = ry;
	}

	public ArrayList<FlightInfoDetail> getFlightInfoDetails() {
		return flightInfoDetails;
	}

	public void setFlightInfoDetails(
			ArrayList<FlightInfoDetail> flightInfoDetails) {
		this.flightInfoDetails = flightInfoDetails;
	}

	/**
	 * Static accessor for the serial version, which is always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
