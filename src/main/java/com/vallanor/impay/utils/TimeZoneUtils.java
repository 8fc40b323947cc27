/*
 * Turns a departure time-slot label into its code "1" to "3". Null or any other label gives "0".
 */
package com.vallanor.impay.utils;

public class TimeZoneUtils {

	/**
	 * 根据出发时段中文切换时段编号
	 * 
	 */
	public static String getCodeByName(String name) {
		String code = "0";
		if ("上午12点之前".equals(name)) {
			code = "1";
		} else if ("中午12点到下午6点".equals(name)) {
			code = "2";
		} else if ("下午6点以后".equals(name)) {
			code = "3";
		}
		return code;
	}

}
