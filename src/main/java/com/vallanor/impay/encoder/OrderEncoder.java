/*
 * Returns a fresh random order of the digits 0 to 9 on each reOrder call.
 */
package com.vallanor.impay.encoder;

import java.security.SecureRandom;

/**
 * 安全键盘的数字乱序：每次生成0-9的一个随机排列
 */
public class OrderEncoder {

	private final SecureRandom random = new SecureRandom();

	public int[] reOrder() {
		int[] digits = new int[10];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}
		// Fisher–Yates shuffle: slot i swaps with a random j in 0..i (at i=9, j is any of 0..9),
		// so every order of the ten digits is equally likely.
		for (int i = digits.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = digits[i];
			digits[i] = digits[j];
			digits[j] = t;
		}
		return digits;
	}
}
