package com.bbpos.emvswipe;

final class HexUtils {

	/**
	 * The controller that last set itself up.
	 */
	static EmvSwipeController owner;

	/**
	 * Two hex digits per byte; an odd last digit is dropped and a non-hex pair throws
	 * NumberFormatException.
	 */
	static byte[] toBytes(String hex) {
		// An odd last digit is dropped: "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case pairs from offset on; an offset at or past the end gives an empty string.
	 */
	static String toHex(byte[] bytes, int offset) {
		StringBuilder hex = new StringBuilder();
		for (int i = offset; i < bytes.length; i++) {
			hex.append(String.format("%02X", bytes[i] & 0xff));
		}
		return hex.toString();
	}

}
