/*
 * Holds one public utility account record split from a pipe-delimited string;
 * parserPublicUtilityInfo fills six fields in positional order and the getters read them back.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.utils.LogUtil;

public class PublicUtilityItemResponse {
	private String id;

	private String usrName;

	private String address;

	private String balance;

	private String overDue;

	private String amount;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return usrName;
	}

	public String getAddress() {
		return address;
	}

	public String getBalance() {
		return balance;
	}

	public String getOverDue() {
		return overDue;
	}

	public String getAmount() {
		return amount;
	}

	public void parserPublicUtilityInfo(final String resultStr) {
		String string = resultStr;
		// A trailing '|' is added if absent so that the last field is also ended by a delimiter.
		// For example "7|A|Rd 1|10|0|10" gives id "7", usrName "A", address "Rd 1", balance "10",
		// overDue "0" and amount "10".
		if ('|' != string.charAt(string.length() - 1)) {
			string = string + "|";
		}
		int offerStart = 0;
		int offerEnd;
		int i = 0;
		offerEnd = string.indexOf("|");
		while (offerEnd != -1) {
			String infoStr = string.substring(offerStart, offerEnd);
			LogUtil.printInfo(infoStr);
			if (i == 0) {
				id = infoStr;
			} else if (i == 1) {
				usrName = infoStr;
			} else if (i == 2) {
				address = infoStr;
			} else if (i == 3) {
				balance = infoStr;
			} else if (i == 4) {
				overDue = infoStr;
			} else if (i == 5) {
				amount = infoStr;
			}
			offerStart = offerEnd + 1;
			// The remainder replaces the string and offerStart returns to 0, so each search starts
			// after the field just read; fields past the sixth are read but ignored.
			string = string.substring(offerStart);
			i++;
			offerStart = 0;
			offerEnd = string.indexOf("|");
		}
	
	}
}
