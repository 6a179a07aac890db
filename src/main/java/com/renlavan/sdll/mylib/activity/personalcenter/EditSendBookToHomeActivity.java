/*
 * Shows one saved delivery address, received as a Serializable "address" extra, and offers edit,
 * delete and set-default actions. Edit opens EditAddressInfoActivity with request code 29; on an
 * OK result it replaces the held Address and redraws the text views. Delete, after a confirmation
 * dialog, and set-default both call ApiHelper, whose replies arrive in onApiReturn. On success
 * either action closes the screen with RESULT_OK, and the back button returns RESULT_OK as well.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改送书地址界面
 * 
 */
public class EditSendBookToHomeActivity extends MyActivity implements
		View.OnClickListener {
	// 返回按钮
	private ImageView btnBack;
	// 标题
	private TextView textTitle;
	// 名字、手机号、邮编、区域地址
	private TextView textName, textPhoneNumber, textPostCode, textArea,
			textAddress;
	// 编辑按钮
	private TextView textEdit;
	// 设为默认地址
	private Button btnSetDefault;
	// 删除地址布局
	private LinearLayout layoutDeleteAddress;
	// API辅助类
	private ApiHelper apiHelper;
	// Address对象
	private Address address;
	// 进度条
	private ProgressBar progress;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		// initData reads address without a null check, so this screen needs the "address" extra to
		// be present.
		if (intent.hasExtra("address")) {
			address = (Address) intent.getSerializableExtra("address");
		}
		// The views must be bound before initData fills them and before setListener attaches
		// handlers to them.
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_edit_send_book_home_address;
	}

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textName = (TextView) findViewById(R.id.text_name);
		textPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		textPostCode = (TextView) findViewById(R.id.text_postcode);
		textArea = (TextView) findViewById(R.id.text_area);
		textAddress = (TextView) findViewById(R.id.text_address);
		textEdit = (TextView) findViewById(R.id.text_edit);
		layoutDeleteAddress = (LinearLayout) findViewById(R.id.layout_delete_address);
		btnSetDefault = (Button) findViewById(R.id.btn_set_default);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		textEdit.setOnClickListener(this);
		btnSetDefault.setOnClickListener(this);
		layoutDeleteAddress.setOnClickListener(this);
	}

	public void initData() {
		getActionBar().hide();
		apiHelper = new ApiHelper(EditSendBookToHomeActivity.this,
				this, progress);
		textTitle.setText("地址");
		textName.setText(address.getPointName());
		textPhoneNumber.setText(address.getPointPhone());
		textPostCode.setText(address.getPostcode());
		textArea.setText(address.getProvince() + address.getCity()
				+ address.getRegion());
		textAddress.setText(address.getPointAddr());
		textEdit.setText("修改");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			// Back always reports RESULT_OK, whether or not anything was changed.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.layout_delete_address:
			new AlertDialog.Builder(this,R.style.alertdialog).setTitle("确认删除地址?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						// Only the positive button sends the delete; the negative button just
						// dismisses the dialog.
						public void onClick(DialogInterface dialog, int which) {
							deleteAddress();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.btn_set_default:
			setDefault();
			break;
		case R.id.text_edit:
			Intent editAddressInfoIntnet = new Intent(EditSendBookToHomeActivity.this,
					EditAddressInfoActivity.class);
			editAddressInfoIntnet.putExtra("address", address);
			// Request code 29 is matched in onActivityResult to take the edited address back.
			startActivityForResult(editAddressInfoIntnet, 29);
			break;
		default:
			break;
		}
	}
	
	private void deleteAddress() {
		try {
			// The delete call takes a list of apartment ids, and this screen always sends a list
			// with one element.
			List<String> appartmentidLst = new ArrayList<String>();
			appartmentidLst.add(address.getAppartmentid());
			apiHelper.deleteAddress(appartmentidLst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setDefault() {
		try {
			apiHelper.setDefaultAddress(address.getAppartmentid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// Handles 204 and 203 are treated alike: result 1 shows the message, sets RESULT_OK and
		// closes, and any other result only shows the server message.
		if (handle == 204) {
			if (result == 1) {
				Toast.makeText(EditSendBookToHomeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(EditSendBookToHomeActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}
		if (handle == 203) {
			if (result == 1) {
				Toast.makeText(EditSendBookToHomeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(EditSendBookToHomeActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Repeats initData's field filling, without the title and edit label, for an address replaced
	 * after editing.
	 */
	private void resetData(){
		textName.setText(address.getPointName());
		textPhoneNumber.setText(address.getPointPhone());
		textPostCode.setText(address.getPostcode());
		textArea.setText(address.getProvince() + address.getCity()
				+ address.getRegion());
		textAddress.setText(address.getPointAddr());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 29:
			if (resultCode == Activity.RESULT_OK) {
				// Takes the edited Address returned by EditAddressInfoActivity, and setResult
				// makes this screen's own caller receive RESULT_OK as well.
				address = (Address)data.getSerializableExtra("address");
				setResult(Activity.RESULT_OK);
				resetData();
			}
			break;
		}
	}
	
}
