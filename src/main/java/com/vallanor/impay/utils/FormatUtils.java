/*
 * Checks and filters ASCII digit strings: it strips a phone number down to its digits and accepts
 * a code made of digit groups split by exactly two '#' marks.
 */
package com.vallanor.impay.utils;

public class FormatUtils {

	/**
	 * Keeps only '0' to '9', so "(010) 123-45" gives "01012345"; blank input gives "".
	 */
	public static String toPhoneNumber(String input) {
		String phoneStr = "";
		if (!StringUtils.isBlank(input)) {
			for (int i = 0; i < input.length(); i++) {
				if (isDigits(input.substring(i, i + 1))) {
					phoneStr += input.substring(i, i + 1);
				}
			}
		} else {
			return phoneStr;
		}
		return phoneStr;

	}

	/**
	 * Codes 48 to 57 are '0' to '9'; an empty string returns true.
	 */
	public static boolean isDigits(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			if (digits.charAt(i) < 48 || digits.charAt(i) > 57) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * "12#34#56" passes, with segments "12" and "34"; "12#34" has one '#' and fails, and any other
	 * non-digit fails at once. Empty groups pass, so "##" is accepted, and a null code throws at
	 * length().
	 */
	public static boolean  isQrCodeRequest(String qrcode){
		boolean   bResult=false;
		LogUtil.printInfo("qrcode="+qrcode);
    	int  tagNumber=0;
    	String tempStr;
    	int itemLen=0;
    	int nBeginIndex=0;
    	for (int i=0;i<qrcode.length();i++)
    	{    		
    		if (qrcode.charAt(i)=='#')
    		{   		     
    			tagNumber++;
    			if (tagNumber!=1)
    			  nBeginIndex=itemLen+1;    			
    			itemLen=i;
    			tempStr=qrcode.substring(nBeginIndex, itemLen);
    			LogUtil.printInfo(tempStr);
    			if (!isDigits(qrcode.substring(nBeginIndex, itemLen)))
    			{
    				return false;
    			}	    			
    		}
    		else if (qrcode.charAt(i)<'0' || qrcode.charAt(i)>'9')
    		{    		    
    		    return   false;
    		}
    	}
    	
    	if (tagNumber==2){
    		bResult=true;
    	}   
        return bResult;
	}
	
}
