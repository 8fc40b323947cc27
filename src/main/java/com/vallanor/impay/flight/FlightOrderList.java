/*
 * Holds one page of an order-list query result: the result code and paging counters as strings,
 * plus that page's orders as FlightOrderListBean items. FlightOrderListResponse fills it from the
 * server's "resultBean" JSON object. FlightOrderListActivity then reads RESULT, TOTALPAGE and DATA
 * and appends the page to its own list. Every value is kept as the string received, and the
 * activity converts TOTALPAGE to a number itself.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class FlightOrderList implements Serializable {
	/**
	 * "0" means success. FlightOrderListResponse sets this and the other fields only in that case,
	 * so after a failed query every field here stays null and DATA stays empty.
	 */
	private String RESULT;
	private String TOTAL;
	/**
	 * FlightOrderListActivity passes this to Integer.parseInt to decide whether more pages remain,
	 * so it has to be a decimal integer string such as "3".
	 */
	private String TOTALPAGE;
	private String PAGESIZE;
	private String PAGE;
	/**
	 * Starts as an empty list, so getDATA does not return null unless setDATA is given null.
	 */
	private ArrayList<FlightOrderListBean> DATA = new ArrayList<FlightOrderListBean>();

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public String getTOTAL() {
		return TOTAL;
	}

	public void setTOTAL(String tOTAL) {
		TOTAL = tOTAL;
	}

	public String getTOTALPAGE() {
		return TOTALPAGE;
	}

	public void setTOTALPAGE(String tOTALPAGE) {
		TOTALPAGE = tOTALPAGE;
	}

	public String getPAGESIZE() {
		return PAGESIZE;
	}

	public void setPAGESIZE(String pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}

	public String getPAGE() {
		return PAGE;
	}

	public void setPAGE(String pAGE) {
		PAGE = pAGE;
	}

	public ArrayList<FlightOrderListBean> getDATA() {
		return DATA;
	}

	/**
	 * Stores the given list itself rather than a copy. The list the response builds therefore
	 * becomes this object's DATA, and the activity clears that list once it has copied the items
	 * out.
	 */
	public void setDATA(ArrayList<FlightOrderListBean> dATA) {
		DATA = dATA;
	}

	/**
	 * One order row, filled from the JSON keys of the same names, with null for any missing key.
	 * The list screen passes ORDERID, AMOUNT and STATE to the detail screen when a row is tapped.
	 */
	public static class FlightOrderListBean implements Serializable {
		private String PTYPE;
		private String ZL_BILL_NO;
		private String FLIGHT;
		private String ORDERID;
		private String ORDER_TIME;
		private String STATE;
		private String AMOUNT;
		private String TRAIN_NO;
		private String GO_DATE;
		private String DEP;
		private String ARR;
		private String GO_TIME;
		private String TO_TIME;

		public String getPTYPE() {
			return PTYPE;
		}

		public void setPTYPE(String pTYPE) {
			PTYPE = pTYPE;
		}

		public String getZL_BILL_NO() {
			return ZL_BILL_NO;
		}

		public void setZL_BILL_NO(String zL_BILL_NO) {
			ZL_BILL_NO = zL_BILL_NO;
		}

		public String getFLIGHT() {
			return FLIGHT;
		}

		public void setFLIGHT(String fLIGHT) {
			FLIGHT = fLIGHT;
		}

		public String getORDERID() {
			return ORDERID;
		}

		public void setORDERID(String oRDERID) {
			ORDERID = oRDERID;
		}

		public String getORDER_TIME() {
			return ORDER_TIME;
		}

		public void setORDER_TIME(String oRDER_TIME) {
			ORDER_TIME = oRDER_TIME;
		}

		public String getSTATE() {
			return STATE;
		}

		public void setSTATE(String sTATE) {
			STATE = sTATE;
		}

		public String getAMOUNT() {
			return AMOUNT;
		}

		public void setAMOUNT(String aMOUNT) {
			AMOUNT = aMOUNT;
		}

		public String getTRAIN_NO() {
			return TRAIN_NO;
		}

		public void setTRAIN_NO(String tRAIN_NO) {
			TRAIN_NO = tRAIN_NO;
		}

		public String getGO_DATE() {
			return GO_DATE;
		}

		public void setGO_DATE(String gO_DATE) {
			GO_DATE = gO_DATE;
		}

		public String getDEP() {
			return DEP;
		}

		public void setDEP(String dEP) {
			DEP = dEP;
		}

		public String getARR() {
			return ARR;
		}

		public void setARR(String aRR) {
			ARR = aRR;
		}

		public String getGO_TIME() {
			return GO_TIME;
		}

		public void setGO_TIME(String gO_TIME) {
			GO_TIME = gO_TIME;
		}

		public String getTO_TIME() {
			return TO_TIME;
		}

		public void setTO_TIME(String tO_TIME) {
			TO_TIME = tO_TIME;
		}

	}

}
