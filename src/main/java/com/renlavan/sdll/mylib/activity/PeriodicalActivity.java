/*
 * Shows a web page in a WebView, with query parameters and request headers that identify the card
 * holder and the app. init binds the views and creates apiHelper. If no user is signed in,
 * tryLogin starts a login with the stored account or closes the screen, and onApiReturn loads the
 * page once the login reply arrives. initData configures the WebView, appends getParms() to the
 * page address and loads it with jwt and User-Agent headers. The WebViewClient shows the progress
 * bar while a page loads, and onDestroy tears the WebView down before the activity goes.
 */
package com.renlavan.sdll.mylib.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.AESUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 微刊页面
 * 
 */
public class PeriodicalActivity extends MyActivity implements View.OnClickListener {
	private ImageView btnBack;
	private TextView textTitle;
	private WebView webview;
	private ProgressBar progressBar;
	private String contentUrl;

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		webview = (WebView) findViewById(R.id.url_webview);
		progressBar = (ProgressBar) findViewById(R.id.url_progress);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initData() {
		getActionBar().hide();
		// The address comes from a fixed format string, so it already starts with "https" and
		// carries no query part.
		contentUrl = String.format("%s/cloudils/periodical/sdll", "https://portal.example");
		textTitle.setText("微刊");
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);

		webview.requestFocus();
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setAllowFileAccess(true);

		webview.getSettings().setJavaScriptEnabled(true);

		// These headers go only with this first loadUrl call; links followed later through
		// shouldOverrideUrlLoading are loaded with the plain loadUrl(url).
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("jwt", AppUtility.getJwt());

		// The app's version name is appended to a fixed browser-style agent string, so the server
		// can tell which build is asking.
		String UserAgent = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile jiatu_android_sdll/"
				+ AppUtility.getVersionName(this);
		extraHeaders.put("User-Agent", UserAgent);

		if (contentUrl.startsWith("http")) {
			if (contentUrl.contains("?")) {
				webview.loadUrl(contentUrl + "&" + getParms(), extraHeaders);
			} else {
				webview.loadUrl(contentUrl + "?" + getParms(), extraHeaders);
			}
		} else {
			if (contentUrl.contains("?")) {
				webview.loadUrl("http://" + contentUrl + "&" + getParms(),
						extraHeaders);
			} else {
				webview.loadUrl("http://" + contentUrl + "?" + getParms(),
						extraHeaders);
			}
		}

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds "ucardno=...&platform=ANDROID&version=...&clientSource=SDLL". If anything throws, it
	 * returns only what was appended so far: an empty string if encryption fails, since nothing
	 * has been added by then.
	 */
	private String getParms() {
		StringBuffer parms = new StringBuffer();
		try {
			if (AppUtility.user != null) {
				String ucardno = AppUtility.user.getCardNumber();
				// The Base64 text is URL-encoded because characters such as '+', '/' and '=' would
				// otherwise be read as query syntax.
				String requestString = URLEncoder.encode(
						AESUtil.getInstance("YOUR_AES_KEY")
								.encryptBase64(ucardno), "utf-8");
				parms.append("ucardno=").append(requestString);
			} else {
				// "0" stands in for the card number when no user object exists.
				parms.append("ucardno=").append("0");
			}
			parms.append("&platform=ANDROID").append("&version=")
					.append(AppUtility.getAppVersion()).append("&clientSource=SDLL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parms.toString();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findViewId();
		setListener();
		// apiHelper must exist before tryLogin, which uses it to start the login request.
		apiHelper = new ApiHelper(this, this, progressBar);
		if (AppUtility.user == null) {
			tryLogin();
		} else {
			initData();
		}
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_periodical;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		case 101:
			// A login reply with success 1 or 104 loads the page; any other value leaves the
			// WebView empty.
			if (success == 1 || success == 104) {
				initData();
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		webview.setVisibility(View.GONE);
		webview.removeAllViews();
		webview.clearHistory();
		webview.clearCache(true);
		webview.clearView();
		webview.destroy();
		webview = null;
		super.onDestroy();

	}

	/**
	 * Without a stored account there is nothing to log in with, so the screen closes instead of
	 * loading the page.
	 */
	private void tryLogin() {
		if (AppUtility.checkMyAccount()) {
			try {
				apiHelper.startLoginApi(AppUtility.getAccountName(),
						AppUtility.getAccountPwd());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	/**
	 * Assigned in init before tryLogin or initData can run.
	 */
	private ApiHelper apiHelper;

}
