package com.renlavan.mylib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the number of unread messages on the launcher icon, for launchers that take the
 * BADGE_COUNT_UPDATE broadcast (Samsung, LG, Sony and others). 0 removes the badge.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		if (context == null) {
			return;
		}
		if (count < 0) {
			count = 0;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
