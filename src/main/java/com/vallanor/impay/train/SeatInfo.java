/*
 * Serializable seat-class entry: name, price, reserve, state, remaining count, reserve text and
 * ticket type as strings. The last three can be set but not read back.
 */
package com.vallanor.impay.train;

import java.io.Serializable;

/**
 * 席别信息
 */
public class SeatInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Name;
	/**
	 * Price is text, so any sum over seats needs parsing by the caller.
	 */
	private String Price;
	private String Reserve;
	private String State;
	private String Remain;
	private String ReserveNoText;
	private String TicketType;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getReserve() {
		return Reserve;
	}

	public void setReserve(String reserve) {
		Reserve = reserve;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public void setRemain(String remain) {
		Remain = remain;
	}

	public void setReserveNoText(String reserveNoText) {
		ReserveNoText = reserveNoText;
	}

	public void setTicketType(String ticketType) {
		TicketType = ticketType;
	}
}
