/*
 * Shows a web single sign-on page in a WebView and turns the login result the page sends back, as
 * an intercepted URL, into a native login. initData builds the start URL, adds the stored session
 * ids when one is held, and installs the WebViewClient. shouldOverrideUrlLoading, when the
 * metadata filter flag is 1 and the URL matches a configured prefix, decodes the JSON after the
 * first "=" and passes it through goAction to goHuiHulogin, which stores the session ids in static
 * AppUtility fields and starts the login call. Results come back through onApiReturn and
 * postCallback, which leads either to the registration screen (resumed in onActivityResult) or to
 * the order-rule request.
 */
package com.renlavan.sdll.mylib.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private WebView webview;
	private TextView textTitle;
	private TextView textEdit;
	private ProgressBar progressBar;

	/**
	 * apiHelper drives the progress bar and serves the login and otherLogin calls; apihelper,
	 * created later without a progress bar, serves only requestGetCanOrder.
	 */
	private ApiHelper apiHelper;
	private ApiHelper apihelper;
	/**
	 * Copied from AppUtility.prefRegister when a login succeeds; a value of 1 sends a user with
	 * status "1" to registration.
	 */
	private int prefRegister = 0;
	/**
	 * Request code that onActivityResult matches to recognise the registration screen's result.
	 */
	private static final int REQUEST_REGISTER = 1;
	/**
	 * Kept from the page's JSON so handleRegister can pass it on; optString makes it "" rather
	 * than null when the key is missing.
	 */
	private String ucardno;
	private String params;
	private String contentUrl;

	public void findViewId() {

		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textEdit = (TextView) findViewById(R.id.text_edit);
		webview =  (WebView) findViewById(R.id.url_webview);
		progressBar = (ProgressBar) findViewById(R.id.url_progress);

	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		textEdit.setOnClickListener(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initData() {
		getActionBar().hide();
		textTitle.setText("慧湖统一身份认证");
		apiHelper = new ApiHelper(this, this, progressBar);
		// The base address comes from the "pref.ssourl" preference, with a built-in fallback, and
		// the fixed login path is appended to it.
		contentUrl =  PrefUtility.get("pref.ssourl", "https://sso.example") + "/cloudils/huihu/login";
		WebSettings webSettings = webview.getSettings();

		webSettings.setSupportZoom(true);					  // 支持缩放
		webSettings.setDomStorageEnabled(true); 			  // 启用DOM存储
		webview.requestFocus();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);

		// 设置Headers
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// These headers go only with the two loadUrl calls below, not with navigations the page
		// makes later.
		extraHeaders.put("jwt", AppUtility.getJwt());
		String UserAgent = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile jiatu_android_sdll/"+AppUtility.getVersionName(this);
		extraHeaders.put("User-Agent", UserAgent);

		webview.addJavascriptInterface(new JSHandler(), "JIATUBridge");

		// With no stored SSO id the bare login URL loads; otherwise the query from getParms is
		// appended, e.g. ids A and B give contentUrl + "?&huihuSsoId=A&huihuSessionIndex=B".
		if(StringUtils.isEmpty(AppUtility.huihuSsoId)){
			webview.loadUrl(contentUrl, extraHeaders);
		}else{
			webview.loadUrl(contentUrl+"?"+getParms(), extraHeaders);
		}


		apihelper = new ApiHelper(this, this, null);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself; false lets it
				// navigate normally.
				boolean result = true;
				if (AppUtility.getMetadataConfig().getWebviewFilter() == 1) {

					if (urlPrefix(url)) {
						// Takes everything after the first "="; with no "=" in the URL, indexOf
						// gives -1, so the whole URL is used.
						String s = url.substring(url.indexOf("=") + 1);
						try {
							// Bad percent escapes or JSON make this throw; the exception is only
							// printed, and the URL stays intercepted because result is still true.
							byte[] temp = URLUtil.decode(s.getBytes("utf-8"));
							String requestString = new String(temp, "utf-8");
							JSONObject jo = new JSONObject(requestString);
							goAction(jo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				return result;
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

	public boolean urlPrefix(String url) {

		// The first matching prefix wins; an empty list means no URL is intercepted.
		List<String> prefixs = AppUtility.getMetadataConfig().getUrlPrefixs();
		for (String urlPrefix : prefixs) {
			if (url.startsWith(urlPrefix)) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be found before initData, which uses progressBar and webview, and listeners
		// are attached last.
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_slide_uri_details;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		}
	}



	private void goAction(JSONObject jo) {
		// optString returns "" for a missing key, so JSON without an "action" does nothing.
		String temp = jo.optString("action");
		params = jo.optString("params");

		if ("huihulogin".equals(temp)) {
			goHuiHulogin(params);
		}
	}

	public void goHuiHulogin(String params) {
		try {
			// params is a second JSON string inside the first; if it fails to parse, the catch
			// below shows a failure toast and closes the screen.
			JSONObject json = new JSONObject(params);
			String success = json.optString("success");
			ucardno = json.optString("ucardno");
			String upwd = json.optString("upwd");

			// These ids are stored before success is checked, so a failed result also replaces
			// them; getParms and otherLogin read them later.
			AppUtility.huihuSsoId = json.optString("huihuSsoId");
			AppUtility.huihuSessionIndex = json.optString("huihuSessionIndex");
			String errmsg = json.optString("errmsg");

			// optString also turns a numeric 1 into "1", so either form counts as success.
			if ("1".equals(success)) {
				try {
					apiHelper.startLoginApi(ucardno, upwd, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ThirdLoginActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ThirdLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			finish();
		}

	}


	/**
	 * 初始携带参数
	 */
	private String getParms() {

		StringBuffer parms = new StringBuffer();

		parms.append("&huihuSsoId=").append(AppUtility.huihuSsoId).append("&huihuSessionIndex=").append(AppUtility.huihuSessionIndex);

		return parms.toString();
	}

	class JSHandler {
		
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 101:
			// Both 1 and 104 count as a successful login.
			if (success == 1 || success == 104) {
				prefRegister = AppUtility.prefRegister;
				postCallback(true, message);
			} else {
				// A failed login clears the saved auto-login flag and credentials.
				PrefUtility.put("login.auto", "0");
				PrefUtility.put("login.username", "");
				PrefUtility.put("login.password", "");
				postCallback(false, message);
			}
			break;
		case 191:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	private void postCallback(boolean isSuccess, String error) {
		if (isSuccess) {
			
			// The otherLogin request is sent and the registration screen opens at once, without
			// waiting for its reply; with status "1" and prefRegister not 1, nothing more happens
			// here.
			if ("1".equals(AppUtility.user.getStatus())) {
				if (prefRegister == 1) {
					try {
						apiHelper.otherLogin(AppUtility.huihuSsoId,AppUtility.huihuSessionIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handleRegister();
					Log.e("postCallback", "============================");
				}
			}else{
				doLoginSuccess();
			}
		} else {
			Toast.makeText(ThirdLoginActivity.this, error, Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Both successful paths end here: directly, or after registration returns RESULT_OK.
	 */
	private void doLoginSuccess() {
		requestGetCanOrder();
	}					
	
	/**
	 * 查询预约规则
	 */
	private void requestGetCanOrder() {
		try {
			apihelper.requestGetCanOrder();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 */
	private void handleRegister() {
		Intent intent = new Intent(this, RegisterVerificationActivity.class);
		// ucardno is never null here because it comes from optString in goHuiHulogin.
		intent.putExtra("username", ucardno.trim());
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	@Override
	public void onDestroy() {
		// The WebView is hidden, emptied and destroyed, and the field cleared, before the
		// superclass teardown runs.
		webview.setVisibility(View.GONE);
		webview.removeAllViews();
		webview.clearHistory();
		webview.clearCache(true);
		webview.clearView();
		webview.destroy();
		webview = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the registration screen continues the login; any other result leaves
		// this screen open.
		if (requestCode == REQUEST_REGISTER && RESULT_OK == resultCode) {
			doLoginSuccess();
		}
	}
}
