/*
 * Holds one page of a train order history result as parsed strings: the outer object carries the
 * result code and paging counters, and DATA holds one TrainOrderListBean per order row.
 * TrainOrderListResponse fills it, and TrainOrderListActivity reads RESULT, TOTALPAGE and DATA
 * from it. Every value, counts and amounts included, stays as the string received, so callers
 * convert it themselves.
 */
package com.vallanor.impay.train;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainOrderList implements Serializable
{
	/**
	 * "0" marks success; both the activity and the response parser compare against that literal
	 * string.
	 */
	private String RESULT;
	private String TOTAL;
	/**
	 * The activity parses this with Integer.parseInt to decide whether another page exists.
	 */
	private String TOTALPAGE;
	private String PAGESIZE;
	private String PAGE;
	
	/**
	 * Starts as an empty list, so getDATA on an unfilled instance returns an empty list rather
	 * than null; setDATA replaces the reference.
	 */
	private ArrayList<TrainOrderListBean> DATA = new ArrayList<TrainOrderListBean>();
	
	public String getRESULT() 
	{
		return RESULT;
	}
	public void setRESULT(String rESULT)
	{
		RESULT = rESULT;
	}
	public String getTOTAL() 
	{
		return TOTAL;
	}
	public void setTOTAL(String tOTAL) 
	{
		TOTAL = tOTAL;
	}
	public String getTOTALPAGE() 
	{
		return TOTALPAGE;
	}
	public void setTOTALPAGE(String tOTALPAGE)
	{
		TOTALPAGE = tOTALPAGE;
	}
	public String getPAGESIZE() 
	{
		return PAGESIZE;
	}
	public void setPAGESIZE(String pAGESIZE) 
	{
		PAGESIZE = pAGESIZE;
	}
	public String getPAGE() 
	{
		return PAGE;
	}
	public void setPAGE(String pAGE) 
	{
		PAGE = pAGE;
	}
	public ArrayList<TrainOrderListBean> getDATA() 
	{
		return DATA;
	}
	public void setDATA(ArrayList<TrainOrderListBean> dATA) 
	{
		DATA = dATA;
	}


	/**
	 * One order row; the adapter shows TRAIN_NO, AMOUNT, GO_DATE, STATE, DEP/ARR and
	 * GO_TIME/TO_TIME, and STATE also picks the row colors.
	 */
	public static class TrainOrderListBean implements Serializable
	{
		private String ORDERID;//订单号
		private String ORDER_TIME;//订单生成时间
		private String STATE;//订单状态
		private String AMOUNT;//订单金额
		private String TRAIN_NO;//车次
		private String GO_DATE;//发车日期
		private String DEP;//始发站
		private String ARR;//终点站
		private String GO_TIME;//发车时间
		private String TO_TIME;//到达时间
		
		public String getORDERID() 
		{
			return ORDERID;
		}
		public void setORDERID(String oRDERID) 
		{
			ORDERID = oRDERID;
		}
		public String getORDER_TIME() 
		{
			return ORDER_TIME;
		}
		public void setORDER_TIME(String oRDER_TIME) 
		{
			ORDER_TIME = oRDER_TIME;
		}
		public String getSTATE() 
		{
			return STATE;
		}
		public void setSTATE(String sTATE) 
		{
			STATE = sTATE;
		}
		public String getAMOUNT() 
		{
			return AMOUNT;
		}
		public void setAMOUNT(String aMOUNT) 
		{
			AMOUNT = aMOUNT;
		}
		public String getTRAIN_NO() 
		{
			return TRAIN_NO;
		}
		public void setTRAIN_NO(String tRAIN_NO) 
		{
			TRAIN_NO = tRAIN_NO;
		}
		public String getGO_DATE() 
		{
			return GO_DATE;
		}
		public void setGO_DATE(String gO_DATE) 
		{
			GO_DATE = gO_DATE;
		}
		public String getDEP() 
		{
			return DEP;
		}
		public void setDEP(String dEP)
		{
			DEP = dEP;
		}
		public String getARR() 
		{
			return ARR;
		}
		public void setARR(String aRR)
		{
			ARR = aRR;
		}
		public String getGO_TIME() 
		{
			return GO_TIME;
		}
		public void setGO_TIME(String gO_TIME) 
		{
			GO_TIME = gO_TIME;
		}
		public String getTO_TIME()
		{
			return TO_TIME;
		}
		public void setTO_TIME(String tO_TIME)
		{
			TO_TIME = tO_TIME;
		}
	}
}
