/*
 * Builds the delivery-fee search URL with source appended unencoded; an unset source gives
 * "source=null".
 */
package com.vallanor.impay.protocol;

public class DeliveryFeeSearchRequest extends RequestMessage {
	private String source;

	@Override
	public String getRequsetString() {
		return	BASE_REQUEST_URL
				+ "/prod/flight/deliveryFeeSearch.jsp"
				+ "?source=" + source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
