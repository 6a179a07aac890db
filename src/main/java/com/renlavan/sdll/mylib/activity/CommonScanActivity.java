/*
 * Reuses the CaptureActivity scanner to read one code and return its text. onCreate lets the
 * parent build the scanner layout and start scanning, then initView cuts the shared layout down to
 * a titled scan area with a cancel button. handleDecode either hands back the read text and
 * closes, or warns and restarts scanning. Back and cancel both finish without calling setResult,
 * so the caller gets a cancelled result and no "result" extra.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.Result;
import com.renlavan.sdll.mylib.R;
import com.zxing.camera.CaptureActivity;

/**
 * 通用扫描界面：扫描任意条码（如快递单号），把读到的文字放在 "result" 里以 RESULT_OK 交还调用者。
 */
public class CommonScanActivity extends CaptureActivity implements
		View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textScanTitle;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// CaptureActivity sets the scanner layout in super.onCreate, so the views are looked up
		// afterwards.
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// The layout's own title bar views, found below, take the place of the action bar.
		getActionBar().hide();
		// The shared scanner layout also holds the borrow sections; only the plain scan area and
		// its cancel button are kept.
		LinearLayout layoutPrePayBook = (LinearLayout) findViewById(R.id.layout_pre_pay_book);
		LinearLayout layoutPrePayBookButton = (LinearLayout) findViewById(R.id.layout_pre_pay_book_button);
		LinearLayout layoutReturnBook = (LinearLayout) findViewById(R.id.layout_pre_return_book);
		TextView textRight = (TextView) findViewById(R.id.text_select_image);
		TextView textTerminalResult = (TextView) findViewById(R.id.text_return_terminal_success);
		layoutPrePayBook.setVisibility(View.GONE);
		layoutPrePayBookButton.setVisibility(View.GONE);
		layoutReturnBook.setVisibility(View.VISIBLE);
		textRight.setVisibility(View.GONE);
		textTerminalResult.setVisibility(View.GONE);

		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textScanTitle = (TextView) findViewById(R.id.scan_title);
		btnCancel = (Button) findViewById(R.id.btn_return_cancel_scan);
		btnCancel.setVisibility(View.VISIBLE);

		textTitle.setText("扫一扫");
		textScanTitle.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
		case R.id.btn_return_cancel_scan:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A null result, null text, or text that is only whitespace counts as a failed read. For
		// example, "   " trims to empty and goes to the else branch.
		if (rawResult != null && rawResult.getText() != null
				&& !"".equals(rawResult.getText().trim())) {
			Intent intent = new Intent();
			// The returned text is trimmed, so " AB123 " comes back as "AB123".
			intent.putExtra("result", rawResult.getText().trim());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, R.string.scan_error, Toast.LENGTH_SHORT).show();
			// A failed read rearms the scanner so the user can try again.
			initScanner();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush's resume and pause calls are paired with this activity's own lifecycle calls.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
