package com.bbpos.audio2;

final class Utils {

	/**
	 * CommandCodes writes its codes in hex; the conversion is TlvEncoder's.
	 */
	protected static byte[] hexToBytes(String hexString) {
		return TlvEncoder.hexToBytes(hexString);
	}

}
