/*
 * Collects a new book-delivery address and submits it through ApiHelper. Province, city and
 * district come from three linked WheelViews fed by DBManager. Turning the province wheel reloads
 * the city list, which in turn reloads the district list, and each change stores the picked names
 * in province, city and area. Tapping the area text opens the wheel panel, and confirming copies
 * the three names into that text. checkData validates the fields in a fixed order and sends the
 * address; a successful reply under handle 202 sets RESULT_OK and closes the screen.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.areadb.AddressInfo;
import com.renlavan.sdll.mylib.areadb.DBManager;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.wheel.OnWheelChangedListener;
import com.renlavan.sdll.mylib.wheel.WheelView;
import com.renlavan.sdll.mylib.wheel.adapter.ObjectWheelAdapter;

import java.util.List;

/**
 * 新增送书地址界面：联系人、手机号、邮编、省市区（滚轮选择）和详细地址，保存成功后以 RESULT_OK 返回。
 */
public class NewBookToHomeAddressActivity extends MyActivity implements
		View.OnClickListener {
	// 返回按钮
	private ImageView btnBack;
	// 标题
	private TextView textTitle;
	// 省份、城市、地区Wheel
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView areaView;
	// 省份、城市、地区列表数据
	private List<AddressInfo> provinceList;
	private List<AddressInfo> cityList;
	private List<AddressInfo> areaList;
	// 地区选择布局
	private LinearLayout areaLayout;
	// 地区选择关闭按钮
	private Button areaClose;
	// 地区选择地区按钮
	private Button areaSelect;
	// 保存按钮
	private Button btnSave;
	// 联系人名字、手机号、邮编、详细地址
	private EditText editName, editPhoneNumber, editPostCode, editAddress;
	// 区域地址显示文本框
	private TextView textAreaAddress;
	// 进度条
	private ProgressBar progress;
	// Api辅助类
	private ApiHelper apiHelper;
	// 省份、城市、地区
	private String province;
	/**
	 * All three stay null until the area panel is first opened or a wheel turns; checkData treats
	 * a null province as no area chosen.
	 */
	private String city;
	private String area;

	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be found before initData fills them and before setListener attaches handlers
		// to them.
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_new_send_book_home_address;
	}

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		provinceView = (WheelView) findViewById(R.id.id_province);
		cityView = (WheelView) findViewById(R.id.id_city);
		areaView = (WheelView) findViewById(R.id.id_area);
		areaLayout = (LinearLayout) findViewById(R.id.area_select_layout);
		areaClose = (Button) findViewById(R.id.btn_select_area_close);
		areaSelect = (Button) findViewById(R.id.btn_select_area);
		btnSave = (Button) findViewById(R.id.btn_save);
		editName = (EditText) findViewById(R.id.edit_name);
		editPhoneNumber = (EditText) findViewById(R.id.edit_phone_number);
		editPostCode = (EditText) findViewById(R.id.edit_postcode);
		textAreaAddress = (TextView) findViewById(R.id.text_area_address);
		editAddress = (EditText) findViewById(R.id.edit_address);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		areaClose.setOnClickListener(this);
		areaSelect.setOnClickListener(this);
		textAreaAddress.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// Any touch on the open panel hides it; returning false leaves the event unconsumed, so
		// the layout's own touch handling still runs.
		areaLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				areaLayout.setVisibility(View.GONE);
				return false;
			}
		});
		provinceView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new province reloads both lower wheels at index 0, so city and area are reset
				// to the first entry of the new lists rather than kept from the old province.
				province = provinceList.get(newValue).getAreaName();
				updateCity();
				city = cityList.get(0).getAreaName();
				area = areaList.get(0).getAreaName();
			}
		});
		cityView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new city reloads only the district wheel; the province stays as it is.
				city = cityList.get(newValue).getAreaName();
				updateArea();
				area = areaList.get(0).getAreaName();
			}
		});
		areaView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				area = areaList.get(newValue).getAreaName();
			}
		});
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText("新增送书地址");
		apiHelper = new ApiHelper(this, this, progress);
		provinceList = DBManager.getProvince();
		provinceView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, provinceList));
		// The province wheel starts at its first entry, and updateCity then fills the city and
		// district wheels for it; the province field stays null, so nothing counts as picked yet.
		provinceView.setCurrentItem(0);
		updateCity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_area_address:
			areaLayout.setVisibility(View.VISIBLE);
			// Until a wheel moves, the pick is the first entry of each wheel.
			if (province == null) {
				province = provinceList.get(0).getAreaName();
				city = cityList.get(0).getAreaName();
				area = areaList.get(0).getAreaName();
			}
			break;
		case R.id.btn_save:
			checkData();
			break;
		case R.id.btn_select_area_close:
			areaLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_select_area:
			areaLayout.setVisibility(View.GONE);
			// The names are joined with no separator, so an empty placeholder city or district
			// adds nothing to the text.
			textAreaAddress.setText(province + city + area);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据当前的省，更新市WheelView信息
	 */
	private void updateCity() {
		int index = provinceView.getCurrentItem();
		cityList = DBManager.getCity(provinceList.get(index));
		// A province without cities gets one entry with an empty name, so the wheel shows a row
		// and the get(0) calls in the listeners still find an item; a null list is passed on as it
		// is.
		if (cityList != null && cityList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			cityList.add(temp);
		}
		cityView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, cityList));
		cityView.setCurrentItem(0);
		updateArea();
	}

	/**
	 * 根据当前的市，更新区WheelView信息
	 */
	private void updateArea() {
		// This is the city wheel's position, which updateCity has just set to 0 when it is the
		// caller.
		int index = cityView.getCurrentItem();
		areaList = DBManager.getArea(cityList.get(index));
		if (areaList != null && areaList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			areaList.add(temp);
		}
		areaView.setViewAdapter(new ObjectWheelAdapter<AddressInfo>(this, areaList));
		areaView.setCurrentItem(0);
	}

	private void checkData() {
		String name = editName.getText().toString().trim();
		String phoneNumber = editPhoneNumber.getText().toString().trim();
		String postCode = editPostCode.getText().toString().trim();
		String areaAddress = textAreaAddress.getText().toString();
		String address = editAddress.getText().toString().trim();
		// Checks run in order; the first that fails shows a toast, moves focus to its field and
		// stops, so only one problem is reported per tap.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			editName.requestFocus();
		} else if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			editPhoneNumber.requestFocus();
		} else if (!EditAddressInfoActivity.isMobileNO(phoneNumber)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			editPhoneNumber.requestFocus();
		} else if (!TextUtils.isEmpty(postCode) && !EditAddressInfoActivity.isZipNO(postCode)) {
			Toast.makeText(this, "请输入正确的邮编", Toast.LENGTH_SHORT).show();
			editPostCode.requestFocus();
		} else if (TextUtils.isEmpty(areaAddress) || province == null) {
			Toast.makeText(this, "请输入所在地区", Toast.LENGTH_SHORT).show();
			textAreaAddress.requestFocus();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			editAddress.requestFocus();
		} else {
			try {
				apiHelper.addAddressList(province, city, area, address, name, phoneNumber, postCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// Any non-empty message is shown whatever the result; only result 1 closes the screen with
		// RESULT_OK, and any other result leaves the form open for another try.
		if (handle == 202) {
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			if (result == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
