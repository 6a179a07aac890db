package com.renlavan.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the library's server: the AES the app uses for its encrypted "data" fields
 * (box pick-up, payment data). The AES-128 key is the MD5 digest of the key text,
 * AES/ECB/PKCS5Padding, standard Base64, as in the app's AESUtil.
 */
final class Crypto {

	/** The key text the app's ApiHelper passes to AESUtil. */
	static final String KEY = "YOUR_AES_KEY";

	private Crypto() {
	}

	private static SecretKeySpec key() throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	static String encrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when the text is no Base64 AES text of the key. */
	static String decrypt(String base64) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
