package com.vallanor.impay.utils;

/**
 * 字符串判断
 */
public class StringUtil {

	/** null, empty or whitespace only */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Unlike isBlank, whitespace-only text counts as not empty.
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
