/*
 * Serializable value object for one train in a query result: departure and arrival stations,
 * departure and arrival times, full travel time, train number, distance, reservation fields and a
 * list of SeatInfo entries. Every value is kept exactly as set, with no parsing or checks.
 */
package com.vallanor.impay.train;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车次信息
 */
public class TrainInfo implements Serializable {
	/**
	 * Declared explicitly so the serialized class ID stays the same when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String ArrStation;
	private String DepStation;
	private String FullTime;
	private String GoTime;
	/**
	 * Held by reference: getSeats returns the same list given to setSeats, so a change made
	 * through either side shows on the other. It is null until set.
	 */
	private ArrayList<SeatInfo> Seats;
	private String ToTime;
	private String TrainNo;
	private String Distance;
	private String Reserve;
	private String ReserveNoText;

	public String getArrStation() {
		return ArrStation;
	}

	public void setArrStation(String arrStation) {
		ArrStation = arrStation;
	}

	public String getDepStation() {
		return DepStation;
	}

	public void setDepStation(String depStation) {
		DepStation = depStation;
	}

	public String getFullTime() {
		return FullTime;
	}

	public void setFullTime(String fullTime) {
		FullTime = fullTime;
	}

	public String getGoTime() {
		return GoTime;
	}

	public void setGoTime(String goTime) {
		GoTime = goTime;
	}

	public ArrayList<SeatInfo> getSeats() {
		return Seats;
	}

	public void setSeats(ArrayList<SeatInfo> seats) {
		Seats = seats;
	}

	public String getToTime() {
		return ToTime;
	}

	public void setToTime(String toTime) {
		ToTime = toTime;
	}

	public String getTrainNo() {
		return TrainNo;
	}

	public void setTrainNo(String trainNo) {
		TrainNo = trainNo;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public void setReserve(String reserve) {
		Reserve = reserve;
	}

	public void setReserveNoText(String reserveNoText) {
		ReserveNoText = reserveNoText;
	}
}
