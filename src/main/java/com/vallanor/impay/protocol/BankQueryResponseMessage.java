/*
 * Turns a JSON response body into a list of BankInfo. parseBody starts a new list on each call,
 * sets isLast from summary.isLast, and copies each resultBean object's fields onto a new BankInfo.
 * The getters then read that list and flag.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.BankInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class BankQueryResponseMessage extends QZResponseMessage2 {

	/**
	 * This list is null until parseBody runs; getBankCount treats that as zero.
	 */
	ArrayList<BankInfo> banksList;

	boolean isLast = false;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		banksList = new ArrayList<BankInfo>();
		// Without a summary object, isLast keeps its earlier value; with one, only the string "1"
		// sets it, and a missing or different value clears it.
		if (obj.containsKey("summary")) {
			JSONObject summaryObj = (JSONObject) obj.get("summary");
			String isLastStr = (String) summaryObj.get("isLast");
			if ("1".equals(isLastStr)) {
				isLast = true;
			} else {
				isLast = false;
			}

		}

		// A missing resultBean leaves the list empty rather than null.
		JSONArray banks = (JSONArray) obj.get("resultBean");
		if (banks != null) {
			extractBanks(banks, banksList);
		}
	}

	private void extractBanks(JSONArray banks, List<BankInfo> banksList) {
		for (int i = 0; i < banks.size(); ++i) {
			JSONObject bankJson = (JSONObject) banks.get(i);
			BankInfo bank = new BankInfo();
			// bankId and bankName are set even when absent, as null. The other keys are copied
			// only when present, so absent ones keep BankInfo's defaults. Any value that is not a
			// string throws ClassCastException.
			bank.setBankId((String) bankJson.get("bankId"));
			bank.setBankName((String) bankJson.get("bankName"));
		
			if(bankJson.containsKey("cardIdx")){
				bank.setCardIdx((String) bankJson.get("cardIdx"));
			}
			if(bankJson.containsKey("name")){
				bank.setRealName((String) bankJson.get("name"));
			}
			
			if (bankJson.containsKey("bankProvince")) {
				bank.setBankProvince((String) bankJson.get("bankProvince"));
			}
			if (bankJson.containsKey("bankProvinceId")) {
				bank.setBankProvinceId((String) bankJson.get("bankProvinceId"));
			}
			if (bankJson.containsKey("bankCity")) {
				bank.setBankCity((String) bankJson.get("bankCity"));
			}
			if (bankJson.containsKey("bankCityId")) {
				bank.setBankCityId((String) bankJson.get("bankCityId"));
			}
			if (bankJson.containsKey("branchBankName")) {
				bank.setBankDistributionName((String) bankJson.get("branchBankName"));
			}
			if (bankJson.containsKey("branchBankId")) {
				bank.setBankBranchId((String) bankJson.get("branchBankId"));
			}
			if (bankJson.containsKey("remark")) {
				bank.setRemark((String) bankJson.get("remark"));
			}
			if (bankJson.containsKey("accountNo")) {
				bank.setAccountNo((String) bankJson.get("accountNo"));
			}
			if (bankJson.containsKey("flagInfo")) {
				bank.setFlag((String) bankJson.get("flagInfo"));
			}
			banksList.add(bank);
		}
	}

	public ArrayList<BankInfo> getBankInfoList() {
		return banksList;
	}

	public int getBankCount() {
		return banksList == null ? 0 : banksList.size();
	}

	public boolean isLast() {
		return isLast;
	}

	@Override
	public String toString() {
		return "";
	}

}
