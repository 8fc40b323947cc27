/*
 * Parses a bar-separated list of cards, each a comma-separated record, into CreditCardInfo objects
 * and a count. parserCardInfoList splits on bars and hands each piece to parserCardInfo, which
 * reads the first two fields and appends the card.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CreditCardInfo;

import java.util.ArrayList;

public class CreditCardListResponse {

	private int cardCount = 0;
	private ArrayList<CreditCardInfo> creditInfoList = null;

	/**
	 * 获取组装完成的信用卡列表
	 * 
	 * @return ArrayList<CreditCardInfo>
	 */
	public ArrayList<CreditCardInfo> getCreditCardInfoList() {
		return creditInfoList;
	}

	/**
	 * 获取信用的张数
	 * 
	 * @return int 信用卡张数
	 */
	public int getCreditCardCount() {
		return cardCount;
	}

	/**
	 * 将信用卡列表字符串解析为信用卡对象数组列表
	 * 
	 * @param resultStr
	 */
	public void parserCardInfoList(String resultStr) {
		// cardCount restarts here, while creditInfoList is never cleared, so a second call appends
		// after the earlier cards.
		cardCount = 0;
		String s1;
		int nStart, nEnd;
		String transactionInfoStr;
		if (resultStr == null || resultStr.equals("")) {
			return;
		}

		// A trailing bar is added so the loop also emits the last record: "a,b|c,d" becomes
		// "a,b|c,d|", giving "a,b" and "c,d".
		if ('|' != resultStr.charAt(resultStr.length() - 1)) {
			s1 = resultStr + "|";
		} else {
			s1 = resultStr;
		}

		nStart = 0;
		nEnd = s1.indexOf("|");
		while (nEnd != -1) {
			transactionInfoStr = s1.substring(nStart, nEnd);
			parserCardInfo(transactionInfoStr);
			nStart = nEnd + 1;
			s1 = s1.substring(nStart);
			nStart = 0;
			nEnd = s1.indexOf("|");
		}

	}

	/**
	 * 将每条信息字符串转化为信用对象中
	 * 
	 * @param bankInfoStr
	 */
	private void parserCardInfo(String bankInfoStr) {
		String s1;
		int nStart, nEnd, nTag;
		String infoStr;
		CreditCardInfo ccInfo = new CreditCardInfo();
		if (creditInfoList == null) {
			creditInfoList = new ArrayList<CreditCardInfo>();
		}

		// An empty record, such as the one from "||", makes charAt(-1) throw
		// StringIndexOutOfBoundsException.
		if (',' != bankInfoStr.charAt(bankInfoStr.length() - 1)) {
			s1 = bankInfoStr + ",";
		} else {
			s1 = bankInfoStr;
		}

		nStart = 0;
		nTag = 0;

		nEnd = s1.indexOf(",");
		while (nEnd != -1) {
			infoStr = s1.substring(nStart, nEnd);
			// Field 0 is the card id and field 1 the real name; further fields are read but
			// dropped.
			if (nTag == 0) {
				ccInfo.setCardId(infoStr);
			} else if (nTag == 1) {
				ccInfo.setRealName(infoStr);
			}
			nStart = nEnd + 1;
			s1 = s1.substring(nStart);
			nTag++;
			nStart = 0;
			nEnd = s1.indexOf(",");
		}

		cardCount++;
		creditInfoList.add(ccInfo);
	}

}
