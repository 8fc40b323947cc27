/*
 * Encrypts a string with one of two built-in RSA public keys and returns the cipher text as hex;
 * the caller picks the key by number.
 */
package com.vallanor.impay.encoder;

import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密：密码在发送前用服务器的公钥加密，只有服务器能解开。
 * 1号公钥加密登录密码，2号公钥加密储值卡密码。
 */
public class RSAHelper {

	private static final String PUBLIC_KEY_1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPxIiT5eAP7jbQzN7YnowDPmk/anlnOgWmSzUvoxx+ssonp6bQWk5fEHS4lBQQJoT4JHYLc8tlSN8AmTkNPk6p9Np/EtlZfB7RV1s4IKQesiqtV5A3qloPxVpgXNiqgFMVg4JS1UV/TO8vjLpQKpBSLSvH3lVZ3nT7fwLNkx1qFwIDAQAB";
	private static final String PUBLIC_KEY_2 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDU14NNo2CZRElJFyWJALt2098mmiLbPvw6rsmfleLLubHCKDiNwCfqVCXQFsEmA4B8PRSbgpevM15nHuw2+s41JEMS8V4lWtDd9D8tzn8QcByXZ0orOgh/92/c4e3QtcHOICArfMRGrXQBHuQdVAk6ePKGonA0+Wf5MxJGrVvxMwIDAQAB";

	/**
	 * @return the cipher text as upper-case hex, or null if encryption fails
	 */
	public String EncryptByRSAPublicKey(String source, int keyNo) {
		try {
			// keyNo 2 selects the second key, and every other value, 0 or 3 included, falls back
			// to the first.
			byte[] encoded = Base64Utils.decode(keyNo == 2 ? PUBLIC_KEY_2 : PUBLIC_KEY_1);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
			// PKCS#1 v1.5 padding adds random bytes, so the same input gives different hex on each
			// call. Input too long for the key makes doFinal throw, which ends in the null return.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The text is encoded as UTF-8 before encryption; a null source throws inside the try
			// and also yields null.
			return CryptoUtils.getInstance().toHexString(cipher.doFinal(source.getBytes("UTF-8")), "").toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
