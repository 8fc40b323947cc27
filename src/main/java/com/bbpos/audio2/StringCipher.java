package com.bbpos.audio2;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the auto-config report: Triple DES in ECB mode over whole 8-byte blocks, hex in
 * and hex out. The key is read as hex when it is hex, otherwise as its text, and taken to 24
 * bytes.
 */
final class StringCipher {

	protected static String encrypt(String hex, String key) {
		return run(Cipher.ENCRYPT_MODE, hex, key);
	}

	protected static String decrypt(String hex, String key) {
		return run(Cipher.DECRYPT_MODE, hex, key);
	}

	private static String run(int mode, String hex, String key) {
		byte[] keyBytes = TlvEncoder.isHex(key) ? TlvEncoder.hexToBytes(key) : key.getBytes();
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			byte[] key24 = Arrays.copyOf(keyBytes, 24);
			// A 16-byte key becomes K1 K2 K1: its first 8 bytes are copied again into bytes 16 to
			// 23. A key of any other length is zero-filled or cut at 24 bytes.
			if (keyBytes.length == 16) {
				System.arraycopy(keyBytes, 0, key24, 16, 8);
			}
			cipher.init(mode, new SecretKeySpec(key24, "DESede"));
			// With NoPadding the input must be whole 8-byte blocks, so a 12-byte input throws.
			// Every crypto failure surfaces as IllegalArgumentException.
			return TlvEncoder.bytesToHex(cipher.doFinal(TlvEncoder.hexToBytes(hex)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
