/*
 * One passenger with certificate number, certificate type, id, name and type as strings. There are
 * setters only, and Constants.adultList keeps a shared list of these.
 */
package com.vallanor.impay.flight;

/**
 * 乘机人
 */
public class FlightPassengerVo {
	private String CertNo;
	private String CertType;
	private String Id;
	private String Name;
	private String Type;

	public void setCertNo(String certNo) {
		CertNo = certNo;
	}

	public void setCertType(String certType) {
		CertType = certType;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setType(String type) {
		Type = type;
	}
}
