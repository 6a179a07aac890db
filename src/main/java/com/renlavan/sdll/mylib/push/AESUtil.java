package com.renlavan.sdll.mylib.push;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the texts exchanged with the server in encrypted form (box pick-up, payment data,
 * card numbers in links, log lines). The AES-128 key is the MD5 digest of the key text (UTF-8);
 * the cipher is AES/ECB/PKCS5Padding over the UTF-8 text, and the result is standard Base64
 * without line breaks. One instance per key text.
 */
public class AESUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Map<String, AESUtil> instances = new HashMap<String, AESUtil>();

	private final SecretKeySpec keySpec;

	private AESUtil(String key) {
		try {
			byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			keySpec = new SecretKeySpec(raw, "AES");
		} catch (Exception e) {
			throw new IllegalStateException("AES key cannot be made", e);
		}
	}

	public static synchronized AESUtil getInstance(String key) {
		if (key == null) {
			key = "";
		}
		AESUtil util = instances.get(key);
		if (util == null) {
			util = new AESUtil(key);
			instances.put(key, util);
		}
		return util;
	}

	/**
	 * The text encrypted, in Base64.
	 */
	public String encryptBase64(String content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}

	/**
	 * The Base64 text read from in, decrypted; IllegalStateException when it is no text of this
	 * key.
	 */
	public String decryptBase64(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] encrypted = Base64.decode(new String(out.toByteArray(), "UTF-8").trim(), Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(encrypted), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("AES input cannot be read", e);
		} catch (Exception e) {
			throw new IllegalStateException("AES decryption failed", e);
		}
	}
}
