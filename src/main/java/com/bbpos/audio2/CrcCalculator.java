package com.bbpos.audio2;

/**
 * The check byte of a frame: the XOR of every byte it covers. Packet, CommandProcessor and
 * AudioTransfer call the one function under three names.
 */
final class CrcCalculator {

	protected static byte calculate(byte[] data) {
		byte lrc = 0;
		for (int i = 0; i < data.length; i++) {
			lrc ^= data[i];
		}
		return lrc;
	}

	/**
	 * The three names must stay identical, because each caller uses only one of them.
	 */
	protected static byte compute(byte[] data) {
		return calculate(data);
	}

	protected static byte computeCrc(byte[] data) {
		return calculate(data);
	}

}
