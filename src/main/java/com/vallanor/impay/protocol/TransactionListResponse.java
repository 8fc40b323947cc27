/*
 * Turns a transaction-history reply into a list of TransactionInfo records plus the summary's
 * isLast flag. parseBody walks the resultBean array, copies only the keys each entry actually has,
 * passes every value through getData, and counts the entries into transactionCount. The list stays
 * null until a parse gets past the resultBean check.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.TransactionInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 历史交易明细查询
 */
public class TransactionListResponse extends QZResponseMessage2 {
	/**
	 * Raw isLast string from the summary object; it is stored before the resultBean check, so it
	 * is updated even when that check throws.
	 */
	private String isLast;
	private int transactionCount = 0;
	private ArrayList<TransactionInfo> transactionInfoList = null;

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public ArrayList<TransactionInfo> getTransactionInfoList() {
		return transactionInfoList;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray resultBean = (JSONArray) obj.get("resultBean");
		
		setIsLast((String) ((JSONObject)obj.get("summary")).get("isLast"));

		// A missing resultBean raises ParseException(2) before the reset below, leaving the
		// previous list and count in place.
		if (resultBean == null) {
			throw new ParseException(2);
		}

		// Count and list are reset on each parse, so after a completed parse transactionCount
		// equals the list size.
		transactionCount = 0;
		transactionInfoList = new ArrayList<TransactionInfo>();
		for (int i = 0; i < resultBean.size(); i++) {
			JSONObject trans = (JSONObject) resultBean.get(i);
			TransactionInfo transactionInfo = new TransactionInfo();
			// An absent key leaves the matching TransactionInfo field at its default.
			if (trans.containsKey("amount")) {
				transactionInfo
						.setTransAmount(getData((String) trans.get("amount")));
			}
			if (trans.containsKey("fee")) {
				transactionInfo.setFee(getData((String) trans.get("fee")));
			}
			if (trans.containsKey("bizAmount")) {
				transactionInfo
						.setTransBizAmount(getData((String) trans.get("bizAmount")));
			}
			if (trans.containsKey("account2")) {
			    
			    	transactionInfo
                    .setAccount2(getData((String) trans.get("account2")));
	           
			}
			if (trans.containsKey("payTag")) {
                
                transactionInfo
                .setPayTag(getData((String) trans.get("payTag")));
               
        }
			// payType is stored as the transaction type.
			if (trans.containsKey("payType")) {
				transactionInfo
						.setTransType(getData((String) trans.get("payType")));
			}
			if (trans.containsKey("account")) {
				transactionInfo
						.setTransAccount(getData((String) trans.get("account")));
			}
			if (trans.containsKey("localTime")) {
				transactionInfo
						.setTransTime(getData((String) trans.get("localTime")));
			}
			if (trans.containsKey("localDate")) {
				transactionInfo
						.setTransDate(getData((String) trans.get("localDate")));
			}
			if (trans.containsKey("transName")) {
				transactionInfo.setTransName(getData((String) trans.get("transName")));
			}
			transactionInfoList.add(transactionInfo);
			transactionCount++;
		}
	}

	/**
	 * Values arrive as pipe-separated text and only the part after the first pipe is kept:
	 * "01|Consumption" gives "Consumption", and text after a second pipe is dropped. A value with
	 * no pipe, or with nothing after it such as "abc|", gives a single space.
	 */
	private String getData(String str) {
		String[] s = str.split("\\|");
		return (s.length == 1) ? " " : s[1];
	}
}
