/*
 * A camera scan screen built on CaptureActivity that hands the decoded text back to the activity
 * that opened it. initView hides the borrow-related layouts, shows the return layout with its
 * cancel button, and sets the title. handleDecode plays a beep, then on a result returns it under
 * "result" with RESULT_OK and finishes; a null result shows a toast instead. The JPush calls
 * follow onResume and onPause, and the sound pool is released on destroy.
 */
package com.renlavan.sdll.mylib.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.Result;
import com.renlavan.sdll.mylib.R;
import com.zxing.camera.CaptureActivity;

public class SearchScanIsbnActivity extends CaptureActivity implements
		View.OnClickListener {

	/** 取消刷卡 **/
	private Button btnCancel;
	/** 返回 **/
	private ImageView btnBack;
	/** 标题 **/
	private TextView textTitle;
	/*** 刷卡标题 **/
	public TextView textScanTitle;

	private ProgressBar progress;

	/** 借书相关 **/
	private LinearLayout layoutPrePayBook;
	private LinearLayout layoutPrePayBookButton;
	private TextView textRight;

	/**** 还书相关 *****/
	private LinearLayout layoutReturnBook;
	private TextView textTerminalResult;

	private SoundPool soundPool;
	/**
	 * Holds the id returned by the last play. It is set inside the load callback, so it keeps its
	 * old value until the new sound has loaded.
	 */
	private int streamID;
	AlertDialog.Builder builder;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListener, which uses the btnBack and btnCancel it looks up.
		initView();
		setListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		getActionBar().hide();
		layoutPrePayBook = (LinearLayout) findViewById(R.id.layout_pre_pay_book);
		layoutReturnBook = (LinearLayout) findViewById(R.id.layout_pre_return_book);
		layoutPrePayBookButton = (LinearLayout) findViewById(R.id.layout_pre_pay_book_button);
		textRight = (TextView) findViewById(R.id.text_select_image);
		textRight.setVisibility(View.GONE);
		// The layout has both borrow and return parts; only the return part and its cancel button
		// are shown for ISBN scanning.
		layoutPrePayBook.setVisibility(View.GONE);
		layoutPrePayBookButton.setVisibility(View.GONE);
		layoutReturnBook.setVisibility(View.VISIBLE);

		btnCancel = (Button) findViewById(R.id.btn_return_cancel_scan);
		btnCancel.setVisibility(View.VISIBLE);

		textTitle = (TextView) findViewById(R.id.text_title);
		textScanTitle = (TextView) findViewById(R.id.scan_title);
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTerminalResult = (TextView) findViewById(R.id.text_return_terminal_success);

		textTitle.setText("扫描ISBN号");
		textScanTitle.setVisibility(View.GONE);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_return_cancel_scan:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The beep plays before the null check, so it sounds even when no text was decoded.
		showSwipeSuccessSound();
		if (rawResult != null) {
			Log.e("handleDecode", rawResult.getText());
			Intent intent = new Intent();
			// Callers read the scanned text from the "result" extra in onActivityResult.
			intent.putExtra("result", rawResult.getText());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, R.string.scan_error, Toast.LENGTH_SHORT).show();
		}
		initScanner();
	}

	/**
	 * Description:播放扫描成功的提示音
	 */
	private void showSwipeSuccessSound() {
		if (soundPool != null) {
			// Stops the previous beep and frees its pool before a new single-stream pool is built.
			soundPool.stop(streamID);
			soundPool.release();
		}
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(this, R.raw.saomiao, 1);
		// load is asynchronous, so play waits for onLoadComplete. streamID holds the id returned
		// by play, which is what stop takes.
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						// Plays at full left and right volume with priority 1, loop 0 (play once)
						// and normal rate 1.
						streamID = soundPool.play(sampleId, 1, 1, 1, 0, 1);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push library's onResume and onPause calls are paired so it sees this screen's
		// lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The pool is released and set to null so no later beep can use a released pool.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}
}
