/*
 * Lists the pickup points returned by the server for the device's current coordinates, and lets
 * the user choose one as their own. The adapter calls setDefault when a row's action is used;
 * after the user confirms, the choice is kept in selected and sent with updateUserPickAddress.
 * When the reply with handle 122 succeeds, savePickAddress writes the point into the in-memory
 * user, and the activity finishes with RESULT_OK. The list itself comes from the handle 120 reply
 * via AppUtility.getDistricts().
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.ChangePickAddressAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.District;
import com.renlavan.sdll.mylib.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换取书点：按距离列出所有取书点，选一个设为我的取书点，成功后以 RESULT_OK 返回。
 */
public class ChangePickBookAddressActivity extends MyActivity implements
		View.OnClickListener, ChangePickAddressAdapter.SetDefaultListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textCurrent;
	private ProgressBar progress;
	private ListView listPickAddress;
	private ChangePickAddressAdapter adapter;
	private ApiHelper apihelper;

	/** 正在设为取书点的一项 */
	private District selected;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_change_find_book_location;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textCurrent = (TextView) findViewById(R.id.text_find_book_location);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		listPickAddress = (ListView) findViewById(R.id.list_find_book_location);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("更换取书点");
		apihelper = new ApiHelper(this, this, progress);
		// The adapter receives this activity as its SetDefaultListener, so row actions land in
		// setDefault.
		adapter = new ChangePickAddressAdapter(this, this);
		listPickAddress.setAdapter(adapter);
		if (AppUtility.user != null) {
			textCurrent.setText("当前取书点：" + nvl(AppUtility.user.getAppartment()));
		}
		requestPickAddress();
	}

	/**
	 * Maps null to an empty string so the header text and the JSON fields never carry null.
	 */
	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	private void requestPickAddress() {
		// currentLocation can be null before the first location fix; in that case 0, 0 is sent as
		// the coordinates.
		BDLocation location = MainApplication.currentLocation;
		try {
			apihelper.startObtainPickAddress(location == null ? 0 : location.getLatitude(),
					location == null ? 0 : location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public void setDefault(final District item, int position) {
		// Without a logged-in user no dialog appears and nothing is sent.
		if (AppUtility.user == null) {
			return;
		}
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle("更换取书点")
				.setMessage("确定把“" + item.getAppartment() + "”设为您的取书点吗？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stored before the request so it is in place when the 122 reply is
						// handled.
						selected = item;
						try {
							apihelper.updateUserPickAddress(item.getDistrictCode(), item.getAppartmentCode());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 把选定的取书点写进当前登录的读者信息（AppUtility.user），其他字段保持不变。
	 */
	public static void savePickAddress(District district) {
		// Builds a JSON object holding every user field copied as it is, plus the district and
		// apartment codes, apartment name, address and description from the chosen point, and
		// passes it to saveUser. It does nothing if there is no user or no district.
		User user = AppUtility.user;
		if (user == null || district == null) {
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", nvl(user.getUserId()));
			jo.put("userName", nvl(user.getUserName()));
			jo.put("cardNumber", nvl(user.getCardNumber()));
			jo.put("userDisplay", nvl(user.getUserDisplay()));
			jo.put("userMobile", nvl(user.getUserMobile()));
			jo.put("userEmail", nvl(user.getUserEmail()));
			jo.put("address", nvl(user.getAddress()));
			jo.put("startDate", nvl(user.getStartDate()));
			jo.put("endDate", nvl(user.getEndDate()));
			jo.put("status", nvl(user.getStatus()));
			jo.put("libcodes", nvl(user.getLibcodes()));
			jo.put("suspendflag", nvl(user.getSuspendflag()));
			jo.put("suspendmemo", nvl(user.getSuspendmemo()));
			jo.put("userDistrict", nvl(district.getDistrictCode()));
			jo.put("userAppartment", nvl(district.getAppartmentCode()));
			jo.put("appartment", nvl(district.getAppartment()));
			jo.put("pickAddress", nvl(district.getAddress()));
			jo.put("description", nvl(district.getDescription()));
		} catch (JSONException e) {
			// If any put fails, nothing is saved at all, rather than saving a partial object.
			e.printStackTrace();
			return;
		}
		user.saveUser(jo);
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 120:
			if (success == 1) {
				// Handle 120 carries the pickup point list, which is read from AppUtility after
				// the call.
				adapter.setData(AppUtility.getDistricts().getItems());
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 122:
			if (success == 1) {
				// Handle 122 confirms the server update; the local user is changed only after this
				// success.
				savePickAddress(selected);
				Toast.makeText(this, "取书点已更换", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
