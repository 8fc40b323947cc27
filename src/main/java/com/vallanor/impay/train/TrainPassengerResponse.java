/*
 * Turns the JSON body of a passenger query into PassengerInfo objects. parseBody reads resultBean,
 * which may be a JSON array or a string holding one, and appends one passenger for each element.
 * getTrainPassengers then hands out the collected list.
 */
package com.vallanor.impay.train;

import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TrainPassengerResponse {

	private ArrayList<PassengerInfo> trainPassengers = new ArrayList<PassengerInfo>();

	private JSONParser parser = new JSONParser();

	public void parseBody(String jsonStr) throws ParseException {
		JSONArray resultArr;
		JSONObject obj = (JSONObject) parser.parse(jsonStr);
		if (obj.get("resultBean") instanceof String) {
			String resultStr = (String) obj.get("resultBean");
			// In the string form, the first and last characters are dropped and the rest is parsed
			// as an array.
			resultStr = resultStr.substring(1, resultStr.length() - 1);
			LogUtil.printInfo(resultStr);
			resultArr = (JSONArray) parser.parse(resultStr);
		} else {
			resultArr = (JSONArray) obj.get("resultBean");
		}
		// A missing or empty array leaves the list unchanged. Calling parseBody again on the same
		// object appends to the earlier passengers.
		if (resultArr != null && resultArr.size() > 0) {
			for (int i = 0; i < resultArr.size(); i++) {
				JSONObject pObj = (JSONObject) resultArr.get(i);
				PassengerInfo passenger = new PassengerInfo();
				passenger.setId((String) pObj.get("CID"));
				passenger.setCustomer((String) pObj.get("CUSTOMER"));
				passenger.setName((String) pObj.get("CNAME"));
				passenger.setSex((String) pObj.get("SEX"));
				passenger.setPidType((String) pObj.get("PIDTYPE"));
				passenger.setPid((String) pObj.get("PID"));
				passenger.setMobileNo((String) pObj.get("MOBILENO"));
				passenger.setType((String) pObj.get("CTYPE"));
				// Every passenger starts unticked; the list screen sets the flag to "1" for the
				// caller's earlier picks.
				passenger.setFlag("0");
				trainPassengers.add(passenger);
			}
		}

	}

	public ArrayList<PassengerInfo> getTrainPassengers() {
		return trainPassengers;
	}

}
