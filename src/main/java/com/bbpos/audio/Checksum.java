package com.bbpos.audio;

/**
 * The check byte of a frame: the XOR of every byte it covers (the "lrc" of CommandHandler).
 */
final class Checksum{
	protected static byte compute(byte[] data){
		byte lrc = 0;
		// An empty array gives 0. Byte order does not change the result.
		for(int i=0;i<data.length;i++){
			lrc ^= data[i];
		}
		return lrc;
	}
}
