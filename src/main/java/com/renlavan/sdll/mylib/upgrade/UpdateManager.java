package com.renlavan.sdll.mylib.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Answers the version check of the main screen from UpdateApplication (filled from the server's
 * reply): when the server has a newer version, a dialog offers the update; "updateForce" "1"
 * makes it forced (no "later", cannot be dismissed). Downloading and installing the APK is a
 * device action: it is only recorded in downloadRequestUrl.
 */
public class UpdateManager {

	/** Address of the APK whose download the user asked for, null when none was asked for. */
	public static volatile String downloadRequestUrl = null;
	/** True when the requested download was a forced update. */
	public static volatile boolean downloadRequestForced = false;

	private final Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Shows the update dialog when the server's version is newer than this one; does nothing
	 * when the app is up to date.
	 */
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	private boolean isUpdate() {
		return UpdateApplication.serverVersion > UpdateApplication.localVersion;
	}

	private boolean isForced() {
		return "1".equals(UpdateApplication.updateForce);
	}

	private void showNoticeDialog() {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		final boolean forced = isForced();
		String message = TextUtils.isEmpty(UpdateApplication.updateLog) ? "检测到新版本，立即更新吗？"
				: UpdateApplication.updateLog;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(forced ? "软件更新（必须更新）" : "软件更新");
		builder.setMessage(message);
		builder.setCancelable(!forced);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(forced);
			}
		});
		if (!forced) {
			builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * Records the download of UpdateApplication.dwonloadUrl in place of fetching and installing
	 * it.
	 */
	private void downloadApk(boolean forced) {
		downloadRequestUrl = UpdateApplication.dwonloadUrl;
		downloadRequestForced = forced;
	}
}
