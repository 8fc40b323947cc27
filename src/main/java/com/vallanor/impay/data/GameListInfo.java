/*
 * Serializable record for one game card item. All eleven fields are strings, but only cardid and
 * cardname have getters, so the others can be set yet not read back through this class.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and any change to
 * fields or methods makes older serialized copies unreadable.
 */
public class GameListInfo implements Serializable {

	private String cardid;
	private String cardname;
	private String classid;
	private String compty;
	private String detail;
	private String fullcostsite;
	private String othername;
	private String proare;
	private String serviceNum;
	private String usecity;
	private String usemethod;

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setCompty(String compty) {
		this.compty = compty;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setFullcostsite(String fullcostsite) {
		this.fullcostsite = fullcostsite;
	}

	public void setOthername(String othername) {
		this.othername = othername;
	}

	public void setProare(String proare) {
		this.proare = proare;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}

	public void setUsecity(String usecity) {
		this.usecity = usecity;
	}

	public void setUsemethod(String usemethod) {
		this.usemethod = usemethod;
	}
}
