/*
 * Gives the fixed flight booking URL under BASE_REQUEST_URL, with no query parameters.
 */
package com.vallanor.impay.protocol;

public class FlightBookingRequest extends RequestMessage {

	String urlResquest;
	
	public FlightBookingRequest() {

	}

	@Override
	public String getRequsetString() {
		return BASE_REQUEST_URL + "/order/flight/flightBooking.jsp";
	}

	public void setUrlResquest(String urlResquest) {
		this.urlResquest = urlResquest;
	}


}
