/*
 * Converts money strings between a display form with a ￥ sign, grouping commas and two decimals,
 * and plain digit forms. encodeToPost and encodeForSwiper strip the symbols into zero-padded or
 * shortened digit strings. EncodeFormat and decodeFormat build the display form from yuan or from
 * hundredths. The remaining helpers sum, rescale, trim or pad decimal strings. All methods are
 * static and keep no state.
 */
package com.vallanor.impay.encoder;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 金额解析
 */
public class MoneyEncoder {
	
	/**
	 * Reports true when the UTF-8 byte count differs from the char count, which happens for any
	 * non-ASCII character. For example, "12" gives 2 bytes for 2 chars and returns false, while
	 * "￥1" gives 4 bytes for 2 chars and returns true.
	 */
	public static boolean isCN(String string) {  
        boolean flag = false;  
        try {  
            byte[] bytes = string.getBytes("UTF-8");  
            if (bytes.length != string.length()) {  
               flag = true;  
            }  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
  
       return flag;  
    }
	
	/**
	 * Removes every ￥ and comma and the first '.', then pads with leading zeros to 12 characters.
	 * For example, "￥1,234.50" becomes "123450" and then "000000123450".
	 */
	public static String encodeToPost(String money){
		String realMoneyStr = money;
		//去掉${money}中的"￥"
		int index = realMoneyStr.indexOf("￥");
		while(index != -1  ){
			String temp = realMoneyStr.substring(0, index);
			temp += realMoneyStr.substring(index + 1,realMoneyStr.length());
			realMoneyStr = temp;
			index = realMoneyStr.indexOf("￥");
		}
		//去掉${money}中的","
		index = realMoneyStr.indexOf(",");
		while(index != -1  ){
			String temp = realMoneyStr.substring(0, index);
			temp += realMoneyStr.substring(index + 1,realMoneyStr.length());
			realMoneyStr = temp;
			index = realMoneyStr.indexOf(",");
		}
		//去掉${money}中的"."
		index = realMoneyStr.indexOf(".");
		while(index != -1  ){
			String temp = realMoneyStr.substring(0, index);
			temp += realMoneyStr.substring(index + 1,realMoneyStr.length());
			realMoneyStr = temp;
			index = realMoneyStr.indexOf(",");
		}
		//前用"0"补充为12位
		String content = "";
		// Strings already 12 characters or longer are returned unpadded and are not cut.
		for (int i = realMoneyStr.length(); i < 12; i++) {
			content += "0";
		}
		realMoneyStr = content + realMoneyStr;
		return realMoneyStr;
	}
	
	/**
	 * Strips leading zeros from the 12-character form but always keeps at least three characters.
	 * For example, "￥1.50" gives "150", "￥0.05" gives "005", and "￥123.45" stops at the '1' and
	 * gives "12345".
	 */
	public static String encodeForSwiper(String money){
		String realMoneyStr = encodeToPost(money);
		
		for(int i = realMoneyStr.length(); i > 3; i --){
			String temp = realMoneyStr.substring(0, 1);
			if("0".equals(temp)){
				realMoneyStr = realMoneyStr.substring(1, realMoneyStr.length());
			}else{
				break;
			}
		}
		return realMoneyStr;
	}
	
	/**
	 * Removes ￥ and commas, then drops the leading character while it is '0', stopping early once
	 * the first zero sits directly before the point. For example, "￥00.50" gives "0.50" and "007"
	 * gives "7". A lone "0" becomes "".
	 */
	public static String CleanFormat(String money){
		
		String realMoneyStr = money;
		//去掉${money}中的"￥"
		int index = realMoneyStr.indexOf("￥");
		while(index != -1  ){
			String temp = realMoneyStr.substring(0, index);
			temp += realMoneyStr.substring(index + 1,realMoneyStr.length());
			realMoneyStr = temp;
			index = realMoneyStr.indexOf("￥");
		}
		//去掉${money}中的","
		index = realMoneyStr.indexOf(",");
		while(index != -1  ){
			String temp = realMoneyStr.substring(0, index);
			temp += realMoneyStr.substring(index + 1,realMoneyStr.length());
			realMoneyStr = temp;
			index = realMoneyStr.indexOf(",");
		}
		
		//找到"0"
		int firstZero = realMoneyStr.indexOf("0");
		//"0"不在小数点前一位且位于开头时，去掉第一个字符后再找
		int decimalPoint = realMoneyStr.indexOf(".");
		// Checked before the loop, so an input such as "0.5" comes back unchanged.
		if(decimalPoint == firstZero + 1){
			return realMoneyStr;
		}
		while(firstZero == 0){
			realMoneyStr = realMoneyStr.substring(1,realMoneyStr.length());
			firstZero = realMoneyStr.indexOf("0");
			decimalPoint = realMoneyStr.indexOf(".");
			if(decimalPoint == firstZero + 1){
				return realMoneyStr;
			}
		}
		return realMoneyStr;

	}
	
	/**
	 * Turns a yuan amount into ￥ plus grouped digits and two decimals; for example, "1234.5" gives
	 * "￥1,234.50". Unparseable or null input gives just "￥".
	 */
	public static String EncodeFormat(String money) {
		String strMoney = "";
		try {
			String realMoneyStr = money;
			if(realMoneyStr.contains("￥")){
				realMoneyStr = realMoneyStr.replace("￥", "");
			}
			// An amount formatted before ("￥1,234.00") parses again once its grouping is gone.
			realMoneyStr = realMoneyStr.replace(",", "");
			DecimalFormat format=new DecimalFormat("##,###,###,###,##0.00");
			strMoney = format.format(Double.valueOf(realMoneyStr));
		} catch (Exception e) {
		}
		return "￥"+strMoney;
	}
	
	/**
	 * Adds up the non-blank arguments and formats the sum with two decimals and no grouping. For
	 * example, "1.5" and "2" give "3.50", and no arguments give "0.00". A non-numeric argument
	 * throws NumberFormatException to the caller.
	 */
	public static String getTotalString(String... strings) throws Exception {
		Double total = 0.0;
		for (String string : strings) {
			if (string == null || string.trim().equals("")) {
				continue;
			}
			total = total + Double.valueOf(string);
		}
		DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
		return decimalFormat.format(total);
	}

	/**
	 * Divides an amount in hundredths by 100; for example, "12345" gives "123.45". Unparseable
	 * input returns "".
	 */
	public static String getPrice(String money) {
		String strMoney="";
		try {
			DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
			strMoney = decimalFormat
					.format(Double.valueOf(money) / 100);
		} catch (Exception e) {
		}
		return strMoney;
	}
	
	/**
	 * Removes the point and keeps exactly two digits after it, so "12.34" gives "1234" and
	 * "12.345" gives "1234". A string without a point, or with fewer than two digits after it,
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String getPriceFromText(String userAmt){
		String userAmtVal="";
		int splitPoint=userAmt.indexOf(".");
		userAmtVal=userAmt.substring(0,splitPoint)+userAmt.substring(splitPoint+1,splitPoint+3);
		return userAmtVal;
	}
	
	
	/**
	 * Converts an amount in hundredths to the display form; for example, "123456" gives
	 * "￥1,234.56". Unparseable input gives just "￥".
	 */
	public static String decodeFormat(String money) {
		String strMoney = "";
		try {
			DecimalFormat format=new DecimalFormat("##,###,###,###,##0.00"); 
			strMoney =format.format(Double.valueOf(money) / 100); 
		} catch (Exception e) {
		}
		return "￥" + strMoney;
	}

	/**
	 * Pads the text after the last point to two decimals. For example, "5" gives "5.00" and "5.5"
	 * gives "5.50". "5.55" and longer fractions are left as they are, and so is "5.".
	 */
	public static String decode2UnitYuan(String money) {
		String moneyUnitYuan = money;
		int index = money.lastIndexOf(".");
		if (index > -1) {
			String money2First = money.substring(index + 1);
			int second = money2First.length();
			if (second == 1) {
				moneyUnitYuan += "0";
			}
		} else {
			moneyUnitYuan += ".00";
		}

		return moneyUnitYuan;
	}
}
