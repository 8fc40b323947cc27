/*
 * Builds the domain-name lookup URL from Constants.HOTEL_BASE_URL with source appended as given,
 * or "null" when unset.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

public class GetDomainRequestMessage extends RequestMessage {
	
	private String source;
	public GetDomainRequestMessage() {
	}
	@Override
	public String getRequsetString() {
		return 	  Constants.HOTEL_BASE_URL+"/getDomainName.jsp?source="+source;
	}
	
	public void setSource(String source){

		this.source = source;
	}

}
