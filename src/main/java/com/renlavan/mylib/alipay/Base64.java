package com.renlavan.mylib.alipay;

/**
 * Base64 as Alipay's signing uses it: plain alphabet, no line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * The bytes of a Base64 text (line breaks and spaces are skipped); null for null or bad text.
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
