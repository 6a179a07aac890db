package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

import org.json.JSONException;

/**
 * 你选书我买单: the scheme's rules (handle 161) and its two ways of choosing a book the library
 * buys for the reader: from the online bookstore (PrePayBookOnLineActivity) or by scanning a book
 * in a partner bookshop (PrePayBookScanActivity).
 */
public class PrePayBookMainActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textRules;
	private View btnOnline;
	private View btnAtBookStore;
	private ProgressBar progress;

	private ApiHelper apiHelper;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_pre_pay_book_main;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textRules = (TextView) findViewById(R.id.rules);
		btnOnline = findViewById(R.id.btn_online_select_book);
		btnAtBookStore = findViewById(R.id.btn_at_book_store);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("你选书我买单");
		apiHelper = new ApiHelper(this, this, progress);
		// Pay4uBooks.getRules needs the rules set: they show once the request answers.
		try {
			apiHelper.queryPay4URule();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnOnline.setOnClickListener(this);
		btnAtBookStore.setOnClickListener(this);
	}

	private void showRules() {
		String rules = AppUtility.getPayBooks().getRules();
		if (!StringUtils.isBlank(rules)) {
			textRules.setText(rules);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_online_select_book:
			startActivity(new Intent(this, PrePayBookOnLineActivity.class));
			break;
		case R.id.btn_at_book_store:
			startActivity(new Intent(this, PrePayBookScanActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// 161 is reported for the rules only on success.
		if (handle == 161 && success == 1) {
			showRules();
		}
	}
}
