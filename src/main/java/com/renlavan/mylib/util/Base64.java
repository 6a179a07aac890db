package com.renlavan.mylib.util;

/**
 * Base64 text of a picture sent to the server (no line breaks).
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
