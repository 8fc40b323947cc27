/*
 * Converts between hex text and bytes at two hex digits per byte, and writes hex out in upper
 * case.
 */
package com.galrora.vipos;

/**
 * Hex text and bytes, two upper-case digits a byte.
 */
public class Convert {
	public static byte[] hexStringToByte(String hex) {
		// For odd-length input the last digit is dropped, so "0A1" gives the single byte 0x0A. A
		// non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF keeps negative bytes at two digits, so -1 becomes "FF".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
