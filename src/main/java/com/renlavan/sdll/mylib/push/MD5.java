package com.renlavan.sdll.mylib.push;

import com.renlavan.mylib.alipay.Rsa;

/**
 * MD5 of a text as 32 lower-case hex characters (same digest as Rsa.getMD5).
 */
public class MD5 {

	public static String getHashStringMD5(String content) {
		return Rsa.getMD5(content);
	}
}
