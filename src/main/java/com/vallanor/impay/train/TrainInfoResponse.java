/*
 * Parses the body of a train-search response into a BaseInfo that holds service options, paging
 * strings and the list of trains with their seats. parseBody reads the "resultBean" object and
 * walks its SERVICE and DATA arrays. It builds one ServiceInfo per service entry and one TrainInfo
 * per data entry, and each TrainInfo gets one SeatInfo per SEAT element. Callers read the result
 * through getBaseInfo after parsing; before that it returns null.
 */
package com.vallanor.impay.train;

import com.vallanor.impay.protocol.QZResponseMessage;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 查询车次解析器
 */
public class TrainInfoResponse extends QZResponseMessage {
	
	/**
	 * 基类
	 */
	private BaseInfo baseInfo;
	/**
	 * 服务类
	 */
	private ServiceInfo serviceInfo;
	/**
	 * 车次类
	 */
	private TrainInfo trainInfo;
	/**
	 * 座位类
	 */
	private SeatInfo seatInfo;
	
	/* (non-Javadoc)
	 * @see com.vallanor.impay.protocol.QZResponseMessage#parseBody(org.json.simple.JSONObject)
	 */
	@Override
	protected void parseBody(JSONObject jsonObject) throws ParseException {
		// A missing resultBean stops parsing with ParseException before baseInfo is replaced.
		JSONObject resultBean = (JSONObject) jsonObject.get("resultBean");
		if(resultBean == null)
			throw new ParseException(2);
		baseInfo = new BaseInfo();
		ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();
		// SERVICE, DATA and SEAT are read without null checks, so an absent array makes its loop
		// throw NullPointerException.
		JSONArray serviceArray = (JSONArray) resultBean.get("SERVICE");
		for(int i = 0; i < serviceArray.size(); i++){
			JSONObject serviceJson = (JSONObject) serviceArray.get(i);
			// The serviceInfo, trainInfo and seatInfo fields serve as loop variables, so after
			// parsing each holds the last object built in its loop.
			serviceInfo = new ServiceInfo();
			serviceInfo.setInsure((String) serviceJson.get("INSURE"));
			serviceInfo.setInsureCost((String) serviceJson.get("INSURE_COST"));
			serviceInfo.setText((String) serviceJson.get("TEXT"));
			services.add(serviceInfo);
		}
		baseInfo.setServices(services);
		// Paging values are kept as the raw strings from the response.
		baseInfo.setTotal((String) resultBean.get("TOTAL"));
		baseInfo.setTotalPage((String) resultBean.get("TOTALPAGE"));
		baseInfo.setPageSize((String) resultBean.get("PAGESIZE"));
		baseInfo.setPage((String) resultBean.get("PAGE"));
		JSONArray dataArray = (JSONArray) resultBean.get("DATA");
		ArrayList<TrainInfo> trainInfos = new ArrayList<TrainInfo>();
		for(int i = 0; i < dataArray.size(); i++){
			// Each train gets its own new seat list, so seats from different trains do not mix.
			ArrayList<SeatInfo> seatInfos = new ArrayList<SeatInfo>();
			JSONObject dataJson = (JSONObject) dataArray.get(i);
			trainInfo = new TrainInfo();
			trainInfo.setTrainNo((String) dataJson.get("TRAIN_NO"));
			trainInfo.setReserve((String) dataJson.get("RESERVE"));
			trainInfo.setReserveNoText((String) dataJson.get("RESERVE_NO_TEXT"));
			trainInfo.setDepStation((String) dataJson.get("DEP_STATION"));
			trainInfo.setArrStation((String) dataJson.get("ARR_STATION"));
			trainInfo.setGoTime((String) dataJson.get("GO_TIME"));
			trainInfo.setToTime((String) dataJson.get("TO_TIME"));
			trainInfo.setFullTime((String) dataJson.get("FULL_TIME"));
			trainInfo.setDistance((String) dataJson.get("DISTANCE"));
			JSONArray seatArray = (JSONArray) dataJson.get("SEAT");
			for(int j = 0; j< seatArray.size(); j++){
				JSONObject seatJson = (JSONObject) seatArray.get(j);
				seatInfo = new SeatInfo();
				seatInfo.setName((String) seatJson.get("NAME"));
				seatInfo.setPrice((String) seatJson.get("PRICE"));
				seatInfo.setRemain((String) seatJson.get("REMAIN"));
				seatInfo.setReserve((String) seatJson.get("RESERVE"));
				seatInfo.setReserveNoText((String) seatJson.get("RESERVE_NO_TEXT"));
				seatInfo.setTicketType((String) seatJson.get("TICKET_TYPE"));
				// Every parsed seat starts with state "0" no matter what the response contains.
				seatInfo.setState("0");
				seatInfos.add(seatInfo);
			}
			trainInfo.setSeats(seatInfos);
			trainInfos.add(trainInfo);
		}
		baseInfo.setTrainInfos(trainInfos);
	}
	/**
	 * 
	 * 获取基类
	 * @return 基类
	 */
	public BaseInfo getBaseInfo() {
		return baseInfo;
	}

	

	

}
