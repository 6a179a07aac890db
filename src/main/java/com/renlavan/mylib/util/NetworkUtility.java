/*
 * getConnectivityStatus asks ConnectivityManager for the active network and maps it to one of four
 * codes. getConnectivityStatusString turns that code into a Chinese status text for display.
 */
package com.renlavan.mylib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and over which kind of network.
 */
public class NetworkUtility {

	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	/** Connected over another kind of network (ethernet, bluetooth, VPN ...). */
	private static final int TYPE_OTHER = 3;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service, the device is reported as offline.
		if (cm == null) {
			return TYPE_NOT_CONNECTED;
		}
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as offline.
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			return TYPE_MOBILE;
		}
		// TYPE_OTHER is private, so callers comparing against the public constants will find that
		// none of them match.
		return TYPE_OTHER;
	}

	public static String getConnectivityStatusString(Context context) {
		int conn = getConnectivityStatus(context);
		if (conn == TYPE_WIFI) {
			return "已连接WIFI网络";
		} else if (conn == TYPE_MOBILE) {
			return "已连接移动网络";
		} else if (conn == TYPE_NOT_CONNECTED) {
			return "网络未连接";
		}
		// Reached only for TYPE_OTHER, which gets the generic connected text.
		return "已连接网络";
	}
}
