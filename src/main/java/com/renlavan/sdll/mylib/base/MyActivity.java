package com.renlavan.sdll.mylib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareStandIn;

/**
 * Base class of the app's screens. onCreate makes aq and aq2 and calls init, where a screen sets its
 * layout (getContainerView) and looks up its views. API results arrive through onApiReturn: this
 * class handles an expired session (100) and a login elsewhere (110) for every screen that
 * passes the result on to it.
 */
public abstract class MyActivity extends FragmentActivity implements ApiHelper.OnApiCallback {

	/** Minutes between two location fixes. */
	private static final int LOCATION_SCAN_MINUTES = 5;

	protected AQuery aq;
	/** Second query of the screen, recycled for the rows of its lists. */
	protected AQuery aq2;

	/** What the share board shares, set by setShareContent. */
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private Bitmap shareImage;
	private int shareIconRes;

	/** Layout of the screen. */
	protected abstract int getContainerView();

	/** Sets the layout and prepares the screen; called from onCreate. */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		aq2 = new AQuery(this);
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		// Only codes 100 and 110 are acted on here. Subclass overrides that skip super lose this
		// handling.
		if (success == 100 || success == 110) {
			handleSessionOut(success);
		}
	}

	// 110: account logged in elsewhere, 100: session expired
	public void handleSessionOut(int retCode) {
		if (isFinishing()) {
			performLogout();
			return;
		}
		String message = retCode == 110 ? "您的帐号已经在其他位置登录，您当前的连接已过期。" : "您当前的连接已过期。请重新登录。";
		new AlertDialog.Builder(this, R.style.alertdialog).setTitle("用户连接").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MyActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
		// The session is cleared at once, without waiting for the button.
		performLogout();
	}

	public void performLogout() {
		AppUtility.logout(this);
		AppUtility.clearAccountFlag();
	}

	/**
	 * Ends the screen after the session was lost: logs out, and hands resultCode (e.g. 1012,
	 * Constants.RESULT_SESSION_TIMEOUT) to the screen that started this one.
	 */
	public void finishView(int resultCode) {
		performLogout();
		setResult(resultCode);
		finish();
	}

	/**
	 * Sets the options of the location client (GPS on, Baidu coordinates, a fix every few
	 * minutes) and starts it; the positions found reach MainApplication.currentLocation.
	 */
	protected void setLocationOption(LocationClient locationClient) {
		if (locationClient == null) {
			return;
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(LOCATION_SCAN_MINUTES * 60 * 1000);
		locationClient.setLocOption(option);
		if (!locationClient.isStarted()) {
			locationClient.start();
		} else {
			locationClient.requestLocation();
		}
	}

	/**
	 * Sets what the share board shares, titled with the app's name.
	 */
	public void setShareContent(Activity activity, String content, String url, Bitmap image, int iconRes) {
		setShareContent(activity, content, url, image, iconRes, activity.getString(R.string.app_name));
	}

	/**
	 * Sets what the share board shares: the text, the link, the picture (or, without one, the
	 * icon resource) and the title.
	 */
	public void setShareContent(Activity activity, String content, String url, Bitmap image, int iconRes,
			String title) {
		shareTitle = title;
		shareContent = content;
		shareUrl = url;
		shareImage = image;
		shareIconRes = iconRes;
	}

	/**
	 * Opens the share board (WeChat, WeChat moments, QQ, SMS) with what setShareContent set.
	 */
	public void addCustomPlatforms() {
		if (shareContent == null && shareUrl == null) {
			return;
		}
		ShareStandIn.share(shareTitle, shareContent, shareUrl, shareImage, shareIconRes);
	}
}
