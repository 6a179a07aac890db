// Stand-in for UTDID com.ta.utdid2.android.utils.StringUtils (own code, not the vendor's).
package com.ta.utdid2.android.utils;

/**
 * Stand-in for UTDID's StringUtils (Alibaba's device-id library, served only obfuscated). Only
 * the member the app calls.
 */
public class StringUtils {

	/** True for null or "". Blank text such as " " is not empty. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
