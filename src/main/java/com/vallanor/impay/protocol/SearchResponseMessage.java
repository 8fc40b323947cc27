/*
 * Parses a flight-search JSON reply into a list of FlightInfo objects, each carrying its per-seat
 * FlightInfoDetail rows. parseStringBody is the working entry point: it parses the raw string,
 * checks resultBean and its RESULT code, then hands off to extractFlightInfos, which fills
 * outBoundsList. The inherited parseBody hook only resets the list to empty. Callers read the
 * result through getOutBoundsList, which returns null until one of the two parse methods has run.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.flight.FlightInfo;
import com.vallanor.impay.flight.FlightInfoDetail;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 查询机票
 */
public class SearchResponseMessage extends ResponseMessage {
	/**
	 * Rebuilt on each successful string parse and left empty when the reply is rejected; if the
	 * string itself fails to parse, the previous list is kept, because the reset comes after
	 * parsing.
	 */
	private ArrayList<FlightInfo> outBoundsList;
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		outBoundsList = new ArrayList<FlightInfo>();
		
	}
	/**
	 * startCity and endCity are fallback display names, used only when the departure or arrival
	 * code is not one of the four mapped codes.
	 */
	public void parseStringBody(String obj,String startCity,String endCity,String date1) {
		JSONParser parser1 = new JSONParser();
		JSONObject jsonStr;
		try {
			jsonStr = (JSONObject) parser1.parse(obj);
			outBoundsList = new ArrayList<FlightInfo>();
			JSONObject resultBean = (JSONObject) jsonStr.get("resultBean");
			
			
			//没有resultBean或RESULT字段不为0，表示查询数据错误
			if (resultBean == null || !resultBean.get("RESULT").equals("0")) {
				return;
			}
			
			//提取每一条outBounds
			extractFlightInfos(resultBean,startCity,endCity,date1);
		} catch (ParseException e) {

			// A malformed string is only logged and the method returns normally, so the caller
			// sees the same thing as an empty or old result.
			e.printStackTrace();
		}
	}

	private void extractFlightInfos(JSONObject resultBean,String startCity,String endCity,String date1) {
		FlightInfo flightInfo;
		JSONObject data1;
		JSONObject data2;
		//提取出需要的字段
		JSONArray info = (JSONArray) resultBean.get("DATA");
		JSONObject other = (JSONObject) resultBean.get("OTHER");
		// Insurance defaults, applied to every flight when the reply has no OTHER object.
		String text= "意外险";
		String insure_cost="6";
		String insure ="20";
		if(other!=null){
			 JSONArray insureData = (JSONArray) other.get("INSURE");
			// Each INSURE entry overwrites the previous one, so the last entry's TEXT, INSURE_COST
			// and INSURE win; an empty array keeps the defaults.
			for(int i=0;i<insureData.size();i++){
				JSONObject dataInsure = (JSONObject) insureData.get(i);
				text = (String) dataInsure.get("TEXT");
				insure_cost = (String) dataInsure.get("INSURE_COST");
				insure=  (String) dataInsure.get("INSURE");
			}
		}
		JSONArray info1;
		FlightInfoDetail flightInfoDetail;
		for(int i=0; i<info.size(); i++){
			flightInfo = new FlightInfo();
			data1 = (JSONObject) info.get(i);
			flightInfo.setText(text);
			flightInfo.setInsure(insure);
			flightInfo.setInsure_cost(insure_cost);
			// These resultBean-level fields are the same for the whole reply and are copied onto
			// each FlightInfo.
			flightInfo.setArr((String)resultBean.get("ARR"));
			flightInfo.setDate((String)resultBean.get("DATE"));
			flightInfo.setTotal((String)resultBean.get("TOTAL"));
			flightInfo.setTotalpage((String)resultBean.get("TOTALPAGE"));
			
			flightInfo.setDep((String) resultBean.get("DEP"));
			// An empty DEP skips the mapping and leaves startCity unset; otherwise a known code
			// gets its fixed name, e.g. DEP "PVG" gives 上海浦东, and any other code falls back to the
			// startCity argument.
			if(!((String)resultBean.get("DEP")).equals("")){
				if(((String)resultBean.get("DEP")).equals("SHA")){
					flightInfo.setStartCity("上海虹桥");
				}
				else if(((String)resultBean.get("DEP")).equals("PVG")){
					flightInfo.setStartCity("上海浦东");
					
				}else if(((String)resultBean.get("DEP")).equals("PEK")){
					flightInfo.setStartCity("北京首都");
					
				}else if(((String)resultBean.get("DEP")).equals("NAY")){
					flightInfo.setStartCity("北京南苑");
					
				}else{
					flightInfo.setStartCity(startCity);
				}}
			
			// Unlike DEP, ARR has no empty check, so an empty ARR falls through to the endCity
			// argument.
			if(((String)resultBean.get("ARR")).equals("SHA")){
				flightInfo.setEndCity("上海虹桥");
			}
			else if(((String)resultBean.get("ARR")).equals("PVG")){
				flightInfo.setEndCity("上海浦东");
				
			}else if(((String)resultBean.get("ARR")).equals("PEK")){
				flightInfo.setEndCity("北京首都");
				
			}else if(((String)resultBean.get("ARR")).equals("NAY")){
				flightInfo.setEndCity("北京南苑");
				
			}else{
				flightInfo.setEndCity(endCity);
			}
			flightInfo.setTo_time((String) data1.get("TO_TIME"));
			flightInfo.setGo_time((String) data1.get("GO_TIME"));
			flightInfo.setPtype((String) data1.get("PTYPE"));
			flightInfo.setFlight((String) data1.get("FLIGHT"));
			flightInfo.setIs_jt((String) data1.get("IS_JT"));
			flightInfo.setJj((String) data1.get("JJ"));
			flightInfo.setRy((String) data1.get("RY"));
			flightInfo.setBoarding((String) data1.get("BOARDING"));
			// Each flight's own DATA array holds its fare rows, turned one-to-one and in order
			// into FlightInfoDetail objects.
			info1 = (JSONArray) data1.get("DATA");
			ArrayList<FlightInfoDetail> flightInfoDetails = new ArrayList<FlightInfoDetail>();
			for(int j=0;j<info1.size();j++){
				flightInfoDetail = new FlightInfoDetail();
				data2 = (JSONObject)info1.get(j);
			
				flightInfoDetail.setCount((String) data2.get("COUNT"));
				flightInfoDetail.setZk((String) data2.get("ZK"));
				flightInfoDetail.setSeat((String) data2.get("SEAT"));
				flightInfoDetail.setPrice_cost((String) data2.get("PRICE_COST"));
				flightInfoDetail.setPrice_sale((String) data2.get("PRICE_SALE"));
				flightInfoDetail.setPrice_stand((String) data2.get("PRICE_STAND"));
				flightInfoDetails.add(flightInfoDetail);
			}
			flightInfo.setFlightInfoDetails(flightInfoDetails);
			// Flights are appended in the order of the reply's DATA array.
			outBoundsList.add(flightInfo);
		}

		}

	public ArrayList<FlightInfo> getOutBoundsList() {
		
		return outBoundsList;
	}
	

}
