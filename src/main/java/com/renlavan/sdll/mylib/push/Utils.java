package com.renlavan.sdll.mylib.push;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device helpers: the Android id, the phone number of the SIM, hiding the soft keyboard.
 */
public class Utils {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The SIM's own number, or null when the device does not give it (no SIM, no permission).
	 */
	public static String getPhoneNum(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/** Hides the soft keyboard of the view that has the focus, if any. */
	public static void hideKeyboard(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		View focus = activity.getWindow().getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
