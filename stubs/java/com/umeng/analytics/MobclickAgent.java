// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent (own code, not the vendor's).
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent. Nothing is sent anywhere: the calls record the
 * page now shown, the resumed context and the last error report, for tests to read.
 */
public class MobclickAgent {

	/** Name given to the last onPageStart, null after its onPageEnd. */
	public static volatile String currentPage = null;
	/** Class name of the last context passed to onResume, null after its onPause. */
	public static volatile String resumedContext = null;
	/** Text of the last reportError call, and how many were made. */
	public static volatile String lastError = null;
	public static volatile int errorCount = 0;

	public static void onPageStart(String page) {
		currentPage = page;
	}

	public static void onPageEnd(String page) {
		if (page != null && page.equals(currentPage)) {
			currentPage = null;
		}
	}

	public static void onResume(Context context) {
		resumedContext = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumedContext)) {
			resumedContext = null;
		}
	}

	public static void reportError(Context context, String error) {
		lastError = error;
		errorCount++;
	}
}
