/*
 * On each broadcast, shows a long toast with the connectivity description from NetworkUtility,
 * then compares the connection type with the Wi-Fi, mobile and not-connected constants; those
 * branches hold no statements, so the toast is the only visible effect.
 */
package com.renlavan.sdll.mylib.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renlavan.mylib.util.NetworkUtility;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status = NetworkUtility.getConnectivityStatusString(context);
        Toast.makeText(context, status, Toast.LENGTH_LONG).show();
        int conn = NetworkUtility.getConnectivityStatus(context);
        if (conn == NetworkUtility.TYPE_WIFI) {
			// wifi连接
		} else if (conn == NetworkUtility.TYPE_MOBILE) {
			// 手机网络连接
		} else if (conn == NetworkUtility.TYPE_NOT_CONNECTED) {
			// 未连接网络
		}
    }
}
