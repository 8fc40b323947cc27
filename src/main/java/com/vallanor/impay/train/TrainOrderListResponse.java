/*
 * Reads the order-list reply's resultBean object into a TrainOrderList. A missing resultBean
 * throws ParseException. Otherwise a TrainOrderList is always created, but fields and rows are
 * copied only when RESULT is the string "0". A failure reply therefore yields an object with null
 * RESULT and an empty DATA list.
 */
package com.vallanor.impay.train;

import com.vallanor.impay.protocol.QZResponseMessage;
import com.vallanor.impay.train.TrainOrderList.TrainOrderListBean;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class TrainOrderListResponse extends QZResponseMessage
{
	private TrainOrderList trainOrderList;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException
	{
		JSONObject body = (JSONObject)obj.get("resultBean");
		if (body == null) 
		{
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		trainOrderList = new TrainOrderList();
		if ("0".equals(body.get("RESULT")))
		{
			
			trainOrderList.setRESULT((String)body.get("RESULT"));
			trainOrderList.setTOTAL((String)body.get("TOTAL"));
			trainOrderList.setTOTALPAGE((String)body.get("TOTALPAGE"));
			trainOrderList.setPAGESIZE((String)body.get("PAGESIZE"));
			trainOrderList.setPAGE((String)body.get("PAGE"));
			
			// Each DATA entry becomes one bean, in array order; every value is cast to String, so
			// a numeric JSON value would throw ClassCastException.
			JSONArray trains = (JSONArray)body.get("DATA");
			ArrayList<TrainOrderListBean> orderbean = new ArrayList<TrainOrderListBean>();
			
			for (int i = 0; i < trains.size(); i++)
			{
				JSONObject tra = (JSONObject) trains.get(i);
				TrainOrderListBean orderInfo = new TrainOrderListBean();
				orderInfo.setORDERID((String)tra.get("ORDERID"));
				orderInfo.setORDER_TIME((String)tra.get("ORDER_TIME"));
				orderInfo.setSTATE((String)tra.get("STATE"));
				orderInfo.setAMOUNT((String)tra.get("AMOUNT"));
				orderInfo.setTRAIN_NO((String)tra.get("TRAIN_NO"));
				orderInfo.setGO_DATE((String)tra.get("GO_DATE"));
				orderInfo.setDEP((String)tra.get("DEP"));
				orderInfo.setARR((String)tra.get("ARR"));
				orderInfo.setGO_TIME((String)tra.get("GO_TIME"));
				orderInfo.setTO_TIME((String)tra.get("TO_TIME"));
				
				orderbean.add(orderInfo);
			}
			trainOrderList.setDATA(orderbean);
		}
	}

	/**
	 * Null until parseBody has got past the resultBean check.
	 */
	public TrainOrderList getTrainOrderList()
	{
		return trainOrderList;
	}
	
}
