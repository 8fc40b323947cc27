/*
 * Holds one hotel order as it is received: arrival, leave and order dates, order id and time,
 * hotel and room-type names and ids, room count and total price, all kept as plain strings. Values
 * go in through setters and come out through getters; the hotel id, room count and room-type id
 * have setters only. Because it implements Serializable, a record can be placed in an Intent or
 * Bundle as a Serializable extra.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;

/**
 * 酒店订单记录
 */
public class HotelHistory implements Serializable {
	/**
	 * Fixed at 1L; changing it makes records serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No value is parsed or checked on the way in, so dates, counts and the price keep whatever
	 * text form the source used.
	 */
	private String Arrivedate;
	private String Hotelname;
	private String Leavedate;
	private String Orderdate;
	private String Orderid;
	private String Ordertime;
	private String Roomtypename;
	private String Totalprice;
	private String Hotelid;
	private String Roomcount;
	private String Roomtypeid;

	public String getArrivedate() {
		return Arrivedate;
	}

	public void setArrivedate(String arrivedate) {
		Arrivedate = arrivedate;
	}

	public String getHotelname() {
		return Hotelname;
	}

	public void setHotelname(String hotelname) {
		Hotelname = hotelname;
	}

	public String getLeavedate() {
		return Leavedate;
	}

	public void setLeavedate(String leavedate) {
		Leavedate = leavedate;
	}

	public String getOrderdate() {
		return Orderdate;
	}

	public void setOrderdate(String orderdate) {
		Orderdate = orderdate;
	}

	public String getOrderid() {
		return Orderid;
	}

	public void setOrderid(String orderid) {
		Orderid = orderid;
	}

	public String getOrdertime() {
		return Ordertime;
	}

	public void setOrdertime(String ordertime) {
		Ordertime = ordertime;
	}

	public String getRoomtypename() {
		return Roomtypename;
	}

	public void setRoomtypename(String roomtypename) {
		Roomtypename = roomtypename;
	}

	public String getTotalprice() {
		return Totalprice;
	}

	public void setTotalprice(String totalprice) {
		Totalprice = totalprice;
	}

	public void setHotelid(String hotelid) {
		Hotelid = hotelid;
	}

	public void setRoomcount(String roomcount) {
		Roomcount = roomcount;
	}

	public void setRoomtypeid(String roomtypeid) {
		Roomtypeid = roomtypeid;
	}
}
