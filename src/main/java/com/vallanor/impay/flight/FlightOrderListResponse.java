/*
 * Turns the order-list JSON reply into a FlightOrderList. The activity calls parseResponse and
 * then getFlightOrderList. parseBody reads the "resultBean" object and, only when its RESULT is
 * "0", copies the paging fields and builds one FlightOrderListBean for each element of its DATA
 * array.
 */
package com.vallanor.impay.flight;

import com.vallanor.impay.flight.FlightOrderList.FlightOrderListBean;
import com.vallanor.impay.protocol.QZResponseMessage;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class FlightOrderListResponse extends QZResponseMessage {
	/**
	 * Stays null when parseBody throws before creating it, and getFlightOrderList then returns
	 * null.
	 */
	private FlightOrderList FlightOrderList;

	protected void parseBody(JSONObject obj) throws ParseException {

		JSONObject resultBean = (JSONObject) obj.get("resultBean");
		if (resultBean == null) {
			// A reply without resultBean is reported as a ParseException, which leaves the list
			// null.
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		FlightOrderList = new FlightOrderList();
		// When RESULT is not "0", an empty FlightOrderList with a null RESULT is kept, and the
		// activity treats that as failure.
		if ("0".equals(resultBean.get("RESULT"))) {
			FlightOrderList.setRESULT((String) resultBean.get("RESULT"));
			FlightOrderList.setTOTAL((String) resultBean.get("TOTAL"));
			FlightOrderList.setTOTALPAGE((String) resultBean.get("TOTALPAGE"));
			FlightOrderList.setPAGESIZE((String) resultBean.get("PAGESIZE"));
			FlightOrderList.setPAGE((String) resultBean.get("PAGE"));
			// DATA is read as a JSON array of objects whose keys match the bean's fields. It is
			// copied in order, so the list order matches the reply.
			JSONArray trains = (JSONArray) resultBean.get("DATA");
			ArrayList<FlightOrderListBean> orderbean = new ArrayList<FlightOrderListBean>();
			for (int i = 0; i < trains.size(); i++) {
				JSONObject tra = (JSONObject) trains.get(i);
				FlightOrderListBean orderInfo = new FlightOrderListBean();
				orderInfo.setPTYPE((String) tra.get("PTYPE"));
				orderInfo.setZL_BILL_NO((String) tra.get("ZL_BILL_NO"));
				orderInfo.setFLIGHT((String) tra.get("FLIGHT"));
				orderInfo.setORDERID((String) tra.get("ORDERID"));
				orderInfo.setORDER_TIME((String) tra.get("ORDER_TIME"));
				orderInfo.setSTATE((String) tra.get("STATE"));
				orderInfo.setAMOUNT((String) tra.get("AMOUNT"));
				orderInfo.setTRAIN_NO((String) tra.get("TRAIN_NO"));
				orderInfo.setGO_DATE((String) tra.get("GO_DATE"));
				orderInfo.setDEP((String) tra.get("DEP"));
				orderInfo.setARR((String) tra.get("ARR"));
				orderInfo.setGO_TIME((String) tra.get("GO_TIME"));
				orderInfo.setTO_TIME((String) tra.get("TO_TIME"));
				orderbean.add(orderInfo);
			}
			FlightOrderList.setDATA(orderbean);
		}

	}

	public FlightOrderList getFlightOrderList() {
		return FlightOrderList;
	}

}
