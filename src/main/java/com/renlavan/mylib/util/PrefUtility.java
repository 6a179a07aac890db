package com.renlavan.mylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.renlavan.sdll.mylib.MainApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Reads and writes the app's settings in the default SharedPreferences of the application
 * ("<package>_preferences"), e.g. "pref.siteurl", "login.username", "usernameList".
 */
public class PrefUtility {

	/** Kept here when the device gives no usable Android id. */
	private static final String KEY_DEVICE_ID = "pref.deviceid";

	private static SharedPreferences getPreferences() {
		Context context = MainApplication.getInstance();
		if (context == null) {
			throw new IllegalStateException("MainApplication has not been created yet");
		}
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Text setting, or def when it was never stored.
	 */
	public static String get(String key, String def) {
		return getPreferences().getString(key, def);
	}

	/**
	 * Set of texts (e.g. "usernameList"); an empty set when never stored. The set returned is a
	 * copy, so callers may change it and store it again with put.
	 */
	public static Set<String> get(String key) {
		Set<String> values = getPreferences().getStringSet(key, null);
		return values == null ? new HashSet<String>() : new HashSet<String>(values);
	}

	public static void put(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void put(String key, Set<String> values) {
		getPreferences().edit().putStringSet(key, values == null ? null : new HashSet<String>(values)).commit();
	}

	/**
	 * Id of this device sent as "clientid": the Android id, or else a random id made once and
	 * kept in the settings.
	 */
	public static String getDeviceId() {
		String deviceId = null;
		try {
			deviceId = Settings.Secure.getString(MainApplication.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 9774d56d682e549c is the id many emulators and some old devices share.
		if (deviceId == null || deviceId.length() == 0 || "9774d56d682e549c".equals(deviceId)) {
			deviceId = get(KEY_DEVICE_ID, null);
			if (deviceId == null || deviceId.length() == 0) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				put(KEY_DEVICE_ID, deviceId);
			}
		}
		return deviceId;
	}
}
