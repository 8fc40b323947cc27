/*
 * Parses a text list of bank records into BankInfo objects counted in bankCount. Records are split
 * on '|', and fields within a record are split on ',' in a fixed order.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.BankInfo;

import java.util.ArrayList;

public class BankListResponse {
	private int bankCount = 0;
	private ArrayList<BankInfo> bankInfoList = null;
	
	public ArrayList<BankInfo> getBankInfoList() {
		return bankInfoList;
	}

	public int getBankCount() {
		return bankCount;
	}

	public void parserBankInfoList(String resultStr) {
		bankCount = 0;
		if(resultStr == null || resultStr.equals("")){
			return;
		}
		String tmpStr = resultStr;
		int nStart = 0;
		int nEnd;
		// A trailing '|' is added when it is missing, so the loop, which stops once no delimiter
		// remains, still handles the last record: "a,b|c,d" yields "a,b" and "c,d".
		if('|' != resultStr.charAt(resultStr.length() - 1)){
			tmpStr = resultStr + "|";
		}
		nEnd = tmpStr.indexOf("|");
		String transactionInfoStr;
		while(nEnd != -1){
			transactionInfoStr = tmpStr.substring(nStart, nEnd);
			parserBankInfo(transactionInfoStr);
			nStart = nEnd + 1;
			// The remainder is cut past the delimiter and nStart is reset, so each indexOf is
			// relative to what is left; an empty record, as from "||", makes parserBankInfo throw
			// on charAt(-1).
			tmpStr = tmpStr.substring(nStart);
			nStart = 0;
			nEnd = tmpStr.indexOf("|");
		}
	}

	private void parserBankInfo(String bankInfoStr) {
		BankInfo bankInfo = new BankInfo();
		if(bankInfoList == null){
			bankInfoList = new ArrayList<BankInfo>();
		}
		String tmpStr = bankInfoStr;
		int nStart = 0, nEnd, nTag = 0;
		if(',' != bankInfoStr.charAt(bankInfoStr.length() - 1)){
			tmpStr = bankInfoStr + ",";
		}
		nEnd = tmpStr.indexOf(",");
		String infoStr;
		while(nEnd != -1){
			infoStr = tmpStr.substring(nStart, nEnd);
			// Position picks the field, from 0 for bankId to 7 for flag; fields past the eighth
			// are ignored, and missing ones stay unset.
			if(nTag == 0){
				bankInfo.setBankId(infoStr);
			}else if(nTag == 1){
				bankInfo.setRealName(infoStr);
			}else if(nTag == 2){
				bankInfo.setBankProvince(infoStr);
			}else if(nTag == 3){
				bankInfo.setBankCity(infoStr);
			}else if(nTag == 4){
				bankInfo.setBankCode(infoStr);
			}else if(nTag == 5){
				bankInfo.setBankName(infoStr);
			}else if(nTag == 6){
				bankInfo.setAccountNo(infoStr);
			}else if(nTag == 7){
				bankInfo.setFlag(infoStr);
			}
			nStart = nEnd + 1;
			tmpStr = tmpStr.substring(nStart);
			nTag++;
			nStart = 0;
			nEnd = tmpStr.indexOf(",");
		}
		bankCount++;
		bankInfoList.add(bankInfo);
	}
}
