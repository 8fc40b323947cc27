/*
 * Maps a Chinese airline name to its two-letter code by position in two parallel arrays.
 */
package com.vallanor.impay.utils;

public class AirlineCompanyUtils {

	private static final String[] NAMES = { "中国国际航空", "中国东方航空", "中国南方航空", "海南航空", "厦门航空",
			"深圳航空", "四川航空", "山东航空", "上海航空", "中国吉祥航空" };
	private static final String[] CODES = { "CA", "MU", "CZ", "HU", "MF", "ZH", "3U", "SC", "FM", "HO" };

	/**
	 * 根据航空公司中文切换航空公司二字码，不限制或未知时为空
	 * 
	 */
	public static String getCodeByName(String name) {
		// NAMES[i] pairs with CODES[i]: "海南航空" sits at index 3 and gives "HU". Null or an unlisted
		// name gives "".
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return CODES[i];
			}
		}
		return "";
	}

}
