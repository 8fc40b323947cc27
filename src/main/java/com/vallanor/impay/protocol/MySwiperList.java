/*
 * Serializable wrapper around a list of SwiperInfo rows. The list is returned and replaced by
 * reference, so edits through the getter change the shared list. Nothing here enforces how the
 * rows are ordered or grouped.
 */
package com.vallanor.impay.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的刷卡器与卡片：终端行（type "0"）后跟其绑定的卡行（type "1"）
 */
public class MySwiperList implements Serializable {

	/**
	 * Stays null until setSwiperinfo is called.
	 */
	private ArrayList<SwiperInfo> swiperinfo;

	public ArrayList<SwiperInfo> getSwiperinfo() {
		return swiperinfo;
	}

	public void setSwiperinfo(ArrayList<SwiperInfo> swiperinfo) {
		this.swiperinfo = swiperinfo;
	}

	/**
	 * Static, so a row serializes without needing an outer MySwiperList instance.
	 */
	public static class SwiperInfo implements Serializable {

		private String type;
		private String terminalId;
		private String bankId;
		private String cardNo;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTerminalId() {
			return terminalId;
		}

		public void setTerminalId(String terminalId) {
			this.terminalId = terminalId;
		}

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}
	}
}
