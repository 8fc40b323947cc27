/*
 * Checks passenger names and ID numbers with regular expressions. 18-digit IDs also get a weighted
 * checksum test on the last character.
 */
package com.vallanor.impay.utils;

/**
 * 乘机人姓名与身份证号校验
 */
public class ValidateUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** 中文姓名，或英文姓名（姓/名） */
	public static boolean valiName(String name) {
		// Names are trimmed first. The Latin form is letters, an optional "/" and more letters,
		// then space-separated words, for example "ZHANG/SAN".
		return name != null && (StringUtils.checkChineseName(name.trim()) || name.trim().matches("[A-Za-z]+(/[A-Za-z]+)?( [A-Za-z]+)*"));
	}

	/** 15位身份证号，或末位校验码正确的18位身份证号 */
	public static boolean valiID(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			// 15-digit numbers are accepted without a checksum.
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 indexes CHECK_CODES. Seventeen zeros sum to 0 and require "1". A
		// leading 1 followed by zeros sums to 7 and requires "5". A lowercase x matches X.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
