/*
 * Parses a text list of cards into CardInfo objects counted in cardCount. Records are split on
 * '|', and each record holds four comma-separated positional fields.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CardInfo;

import java.util.ArrayList;

public class CardInfoListResponse {
	private int cardCount = 0;
	private ArrayList<CardInfo> cardInfoList = null;
	
	public ArrayList<CardInfo> getCardList() {
		return cardInfoList;
	}

	public int getCardCount() {
		return cardCount;
	}

	public void parserCardInfoList(String resultStr) {
		cardCount = 0;
		if(resultStr == null || resultStr.equals("")){
			return;
		}
		String tmpStr = resultStr;
		int nStart = 0;
		int nEnd;
		// Adding the missing trailing '|' lets the loop process the last record, so a single
		// record with no '|' still yields one card.
		if('|' != resultStr.charAt(resultStr.length() - 1)){
			tmpStr = resultStr + "|";
		}
		nEnd = tmpStr.indexOf("|");
		String cardInfoStr;
		while(nEnd != -1){
			cardInfoStr = tmpStr.substring(nStart, nEnd);
			parserCardInfo(cardInfoStr);
			nStart = nEnd + 1;
			tmpStr = tmpStr.substring(nStart);
			nStart = 0;
			nEnd = tmpStr.indexOf("|");
		}
	}

	private void parserCardInfo(String cardInfoStr) {
		CardInfo cardInfo = new CardInfo();
		if(cardInfoList == null){
			cardInfoList = new ArrayList<CardInfo>();
		}
		String tmpStr = cardInfoStr;
		int nStart = 0, nEnd, nTag = 0;
		if(',' != cardInfoStr.charAt(cardInfoStr.length() - 1)){
			tmpStr = cardInfoStr + ",";
		}
		nEnd = tmpStr.indexOf(",");
		String infoStr;
		while(nEnd != -1){
			infoStr = tmpStr.substring(nStart, nEnd);
			// Fields map by position to cardIdx, cardType, cardAliasName and cardId: "1,C,home,9"
			// sets all four; a fifth field onward is ignored, and a shorter record leaves the rest
			// unset.
			if(nTag == 0){
				cardInfo.setCardIdx(infoStr);
			}else if(nTag == 1){
				cardInfo.setCardType(infoStr);
			}else if(nTag == 2){
				cardInfo.setCardAliasName(infoStr);
			}else if(nTag == 3){
				cardInfo.setCardId(infoStr);
			}
			nStart = nEnd + 1;
			tmpStr = tmpStr.substring(nStart);
			nTag++;
			nStart = 0;
			nEnd = tmpStr.indexOf(",");
		}
		cardCount++;
		cardInfoList.add(cardInfo);
	}
}
