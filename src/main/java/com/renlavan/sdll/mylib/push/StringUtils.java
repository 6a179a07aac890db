package com.renlavan.sdll.mylib.push;

import android.content.Context;
import android.widget.Toast;

/**
 * Small text helpers used across the screens.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for null, "" or only white space. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Shows msg as a short toast; nothing for an empty message. */
	public static void showMsg(Context context, String msg) {
		if (context == null || isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the text resource resId as a short toast. */
	public static void showMsg(Context context, int resId) {
		if (context == null) {
			return;
		}
		showMsg(context, context.getString(resId));
	}

	/** The whole number in str, or 0 when there is none. */
	public static int toInt(String str) {
		if (isBlank(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
