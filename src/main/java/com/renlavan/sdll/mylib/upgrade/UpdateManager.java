package com.renlavan.sdll.mylib.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Answers the version check of the main screen from UpdateApplication (filled from the server's
 * reply): when the server has a newer version, a dialog offers the update; "updateForce" "1"
 * makes it forced (no "later", cannot be dismissed). "更新" downloads the APK and hands it to the
 * system installer.
 */
public class UpdateManager {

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
				downloadApk();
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
	 * Downloads UpdateApplication.dwonloadUrl into the download folder of the app's own cache, where
	 * no other app can write, on a thread of its own, then starts the installer on the main thread.
	 */
	private void downloadApk() {
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(mContext.getCacheDir(), "download");
					dir.mkdir();
					final File apkFile = new File(dir, "mylibsdll.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(UpdateApplication.dwonloadUrl)
							.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = conn.getInputStream();
						fos = new FileOutputStream(apkFile);
						byte buf[] = new byte[1024];
						for (int numread; (numread = is.read(buf)) > 0;) {
							fos.write(buf, 0, numread);
						}
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} finally {
								conn.disconnect();
							}
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							installApk(apkFile);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							showNoticeDialog();
						}
					});
				}
			}
		}.start();
	}

	/** Hands the downloaded APK to the system installer, which reads it through the app's FileProvider. */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
