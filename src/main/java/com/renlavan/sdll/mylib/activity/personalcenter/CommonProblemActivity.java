/*
 * Shows the FAQ page in an embedded WebView, taking the address from the server's metadata config
 * and falling back to a built-in default. Links open inside the same view, the progress bar
 * follows page loads, and the page title replaces the header text. Back moves through the
 * WebView's history before it closes the screen.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

/**
 * 常见问题：在页面内打开服务器配置的帮助页（FAQ），页面内的链接也在这里打开。
 */
public class CommonProblemActivity extends MyActivity implements View.OnClickListener {

	/** 服务器没有配置帮助页时使用 */
	private static final String DEFAULT_FAQ_URL = "http://faq.example/resources/FAQ.html";

	private ImageView btnBack;
	private TextView textTitle;
	private ProgressBar progress;
	private WebView webView;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_common_problem;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("常见问题");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Returning true after loading the URL here keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles and titles that start with "http" are skipped, so a bare address
				// does not replace the header.
				if (!StringUtils.isEmpty(title) && !title.startsWith("http")) {
					textTitle.setText(title);
				}
			}
		});
		webView.loadUrl(getFaqUrl());
	}

	/**
	 * 帮助页地址来自服务器配置（metadata 的 selfReturnHint.helpUrl）
	 */
	private String getFaqUrl() {
		// If the helpUrl key is missing, get returns null and the default address is used.
		String url = AppUtility.getMetadataConfig().getSelfReturnHint().get("helpUrl");
		return StringUtils.isEmpty(url) ? DEFAULT_FAQ_URL : url;
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when there is no history does the default
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity finishes tearing down.
		webView.destroy();
		super.onDestroy();
	}
}
