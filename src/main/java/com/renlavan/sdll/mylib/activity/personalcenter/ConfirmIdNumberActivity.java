/*
 * First step of the password reset. It checks that an ID number and a name were entered, sends
 * both through ApiHelper, and on success stores them in the shared reset holder from AppUtility
 * and opens ChooseAndChangeCardActivity. ApiHelper answers through onApiReturn with handle 240,
 * which also unlocks the next button. When the later screens return RESULT_OK under request code
 * 123, this screen closes as well, so the whole flow unwinds together.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

public class ConfirmIdNumberActivity extends MyActivity implements View.OnClickListener {

	private TextView textTitle;
	private EditText editIdNumber;
	private EditText editUserName;
	private ImageView btnBack;
	private Button btnNext;
	private ProgressBar progressBar;
	
	private ApiHelper apiHelper;
	/**
	 * Set in checkData so that onApiReturn stores the exact values that were sent, not whatever
	 * the fields hold when the reply arrives.
	 */
	private String idcard;
	private String realname;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_confirm_id_number;
	}

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		editIdNumber = (EditText) findViewById(R.id.edit_id_number);
		editUserName = (EditText) findViewById(R.id.edit_user_name);
		btnNext = (Button) findViewById(R.id.button_next);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.reset_password));
		// ApiHelper gets this activity, which receives the replies in onApiReturn, and the
		// progress bar.
		apiHelper = new ApiHelper(this, this, progressBar);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_next:
			checkData();
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkData() {
		idcard = editIdNumber.getText().toString();
		realname = editUserName.getText().toString();
		// The ID number is checked before the name, so only one toast shows when both are blank.
		if (StringUtils.isEmpty(idcard)) {
			Toast.makeText(ConfirmIdNumberActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(realname)) {
			Toast.makeText(ConfirmIdNumberActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else {
			// The button stays unclickable until the handle 240 reply arrives, so a double tap
			// cannot send a second request.
			btnNext.setClickable(false);
			checkIdAndName(idcard, realname);
		}
	}
	
	private void checkIdAndName(String idcard, String realname) {
		try {
			// Exceptions thrown by the request call are only printed and are not shown to the
			// user.
			apiHelper.checkIdAndName(idcard, realname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String string) {
		switch (handle) {
		case 240: {
			btnNext.setClickable(true);
			// A result of 1 means success. Only then are idcard and realname written to the shared
			// holder, where resetPassword in ConfirmMobileNumberActivity later reads them for its
			// signature. Any other result shows the returned text in a dialog and keeps the user
			// here to correct the input.
			if (result == 1) {
				AppUtility.getUserResets().setIdcard(idcard);
				AppUtility.getUserResets().setRealname(realname);
				Intent intent = new Intent(ConfirmIdNumberActivity.this, ChooseAndChangeCardActivity.class);
				startActivityForResult(intent, 123);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertdialog);
				builder.setTitle("重置密码")
				.setMessage(string)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			// In the shown code, RESULT_OK arrives here only when ChooseAndChangeCardActivity
			// forwards it after the mobile step.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}
}
