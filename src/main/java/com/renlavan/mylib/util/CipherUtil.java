package com.renlavan.mylib.util;

/**
 * Key of the saved login password: LoginActivity stores the password AES-encrypted with MYSEED
 * (16 bytes, so AES-128) as hex text under "login.password", and AppUtility.getAccountPwd reads
 * it back for the automatic login.
 */
public class CipherUtil {

	public static final String MYSEED = "sdll.mylib.pwd16";
}
