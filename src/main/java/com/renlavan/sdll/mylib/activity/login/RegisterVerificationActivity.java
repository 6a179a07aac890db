/*
 * Runs a two-step registration on one layout, with showStep switching between the real-name
 * section and the pick-up point section. The next button sends the card number from the "username"
 * extra together with the entered name. A successful 193 reply shows the second step and loads the
 * points. Tapping a point calls setDefault, while the submit button skips choosing one. Both
 * requests end in the 121 handler, which stores selected and returns RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePickBookAddressActivity;
import com.renlavan.sdll.mylib.adapter.ChangePickAddressAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.District;

import org.json.JSONException;

/**
 * 首次登录未开通的读者证：先实名验证，再选择取书点完成注册。完成后以 RESULT_OK 返回登录界面。
 */
public class RegisterVerificationActivity extends MyActivity implements
		View.OnClickListener, ChangePickAddressAdapter.SetDefaultListener {

	private ImageView btnBack;
	private TextView textTitle;
	private ProgressBar progress;
	/** 实名验证 */
	private LinearLayout layoutRealname;
	private TextView textCardNumber;
	private EditText editRealname;
	private Button btnNext;
	/** 选择取书点 */
	private LinearLayout layoutPickAddress;
	private TextView textNotice;
	private ListView listPickAddress;
	private Button btnSubmit;
	private ChangePickAddressAdapter adapter;

	private ApiHelper apihelper;
	/** 选定的取书点，跳过时为 null */
	private District selected;
	/** 读者证号，由登录界面传入 */
	private String username;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		// The card number is shown on screen and is also sent with the real-name check.
		username = getIntent().getStringExtra("username");
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_register_verification;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		layoutRealname = (LinearLayout) findViewById(R.id.layout_realname);
		textCardNumber = (TextView) findViewById(R.id.text_card_number);
		editRealname = (EditText) findViewById(R.id.edit_realname);
		btnNext = (Button) findViewById(R.id.btn_next);
		layoutPickAddress = (LinearLayout) findViewById(R.id.layout_pick_address);
		textNotice = (TextView) findViewById(R.id.text_regist_notice);
		listPickAddress = (ListView) findViewById(R.id.list_find_book_location);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("开通读者证");
		apihelper = new ApiHelper(this, this, progress);
		textCardNumber.setText(username);
		adapter = new ChangePickAddressAdapter(this, this);
		listPickAddress.setAdapter(adapter);
		// The screen starts on the real-name step. The pick-up step appears only after a
		// successful check.
		showStep(false);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * false: 实名验证；true: 选择取书点
	 */
	private void showStep(boolean pickAddress) {
		layoutRealname.setVisibility(pickAddress ? View.GONE : View.VISIBLE);
		layoutPickAddress.setVisibility(pickAddress ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_next:
			verifyRealname();
			break;
		case R.id.btn_submit:
			finishRegist();
			break;
		default:
			break;
		}
	}

	private void verifyRealname() {
		// A name that is only whitespace trims to empty and is rejected before any request, and
		// focus moves back to the field.
		String realname = editRealname.getText().toString().trim();
		if (TextUtils.isEmpty(realname)) {
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			editRealname.requestFocus();
			return;
		}
		try {
			apihelper.sendVerifyRealname(username, realname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取书点列表按当前位置排序
	 */
	private void requestPickAddress() {
		double latitude = 0;
		double longitude = 0;
		// The null check falls back to 0, 0. Otherwise MainApplication supplies the last fix, or
		// its initial empty location if no fix has arrived yet.
		BDLocation location = MainApplication.currentLocation;
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		try {
			apihelper.startObtainPickAddress(latitude, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不选取书点直接完成注册
	 */
	private void finishRegist() {
		// Without a logged-in user nothing is sent; setDefault has the same guard.
		if (AppUtility.user == null) {
			return;
		}
		// Clearing selected makes the 121 handler save null as the pick-up point, even if a point
		// was tapped earlier.
		selected = null;
		try {
			apihelper.sendFinishRegist(AppUtility.user.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDefault(District item, int position) {
		if (AppUtility.user == null) {
			return;
		}
		// selected is set before the request so the 121 handler can save it. Tapping another point
		// replaces it.
		selected = item;
		try {
			apihelper.updatePickAddressByUser(item.getDistrictCode(),
					item.getAppartmentCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 193:
			if (success == 1) {
				showStep(true);
				textNotice.setText("实名验证通过，请选择您的取书点");
				// Pick-up points are requested only after verification passes.
				requestPickAddress();
			} else {
				Toast.makeText(this, TextUtils.isEmpty(message) ? "实名验证没有通过" : message,
						Toast.LENGTH_LONG).show();
			}
			break;
		case 120:
			if (success == 1) {
				// The adapter shows the districts from AppUtility's last district reply.
				adapter.setData(AppUtility.getDistricts().getItems());
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 121:
			// Both the pick-up point choice and the plain finish end the registration here.
			if (success == 1) {
				// savePickAddress receives selected, which is null after a plain finish.
				ChangePickBookAddressActivity.savePickAddress(selected);
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
