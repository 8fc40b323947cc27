/*
 * Converts between three Chinese cabin-class names and the codes "1" to "3"; an unknown name, null
 * included, gives "0", and an unknown code gives the same no-limit label that "0" maps to.
 */
package com.vallanor.impay.utils;

public class CabinUtils {

	/**
	 * 根据舱位中文切换舱位编号
	 * 
	 */
	public static String getCodeByName(String name) {
		String code = "0";
		if ("经济舱".equals(name)) {
			code = "1";
		} else if ("商务舱".equals(name)) {
			code = "2";
		} else if ("头等舱".equals(name)) {
			code = "3";
		}
		return code;
	}

	/**
	 * 根据舱位编号切换舱位中文
	 * 
	 */
	public static String getNameByCode(String code) {
		String name = "不限制";
		if ("0".equals(code)) {
			name = "不限制";
		} else if ("1".equals(code)) {
			name = "经济舱";
		} else if ("2".equals(code)) {
			name = "商务舱";
		} else if ("3".equals(code)) {
			name = "头等舱";
		}
		return name;
	}

}
