package com.vallanor.impay.utils;

/**
 * 字符串判断
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		return StringUtil.isBlank(str);
	}

	/** A Chinese name: two or more Chinese characters, parts joined by "·". */
	public static boolean checkChineseName(String name) {
		// Each part between '·' separators must be CJK ideographs in U+4E00 to U+9FA5, and at
		// least two characters overall, so a single character fails.
		return name != null && name.length() >= 2 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
	}
}
