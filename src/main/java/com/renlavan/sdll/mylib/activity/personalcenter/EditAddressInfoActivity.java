/*
 * Lets the user edit one delivery address that arrives as a Serializable "address" extra, then
 * submits the changes through ApiHelper. init reads the extra, binds the views and fills the form.
 * It then positions three linked province, city and area wheels from the local area database, and
 * only after that attaches the listeners. The province, city and area fields are kept in step by
 * the wheel listeners: moving a higher wheel reloads the lists below it and resets them to their
 * first entry. Save validates the form and sends it, and onApiReturn writes the sent values back
 * into the Address and returns it as the activity result.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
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
import com.renlavan.sdll.mylib.data.Address;
import com.renlavan.sdll.mylib.wheel.OnWheelChangedListener;
import com.renlavan.sdll.mylib.wheel.WheelView;
import com.renlavan.sdll.mylib.wheel.adapter.ObjectWheelAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改收货地址界面
 * 
 */
public class EditAddressInfoActivity extends MyActivity implements
		View.OnClickListener {
	// 返回按钮
	private ImageView btnBack;
	// 标题
	private TextView textTitle;
	// 省份Wheel
	private WheelView provinceView;
	// 城市Wheel
	private WheelView cityView;
	// 地区Wheel
	private WheelView areaView;
	// 省份列表数据
	private List<AddressInfo> provinceList;
	// 省份Wheel适配器
	private ObjectWheelAdapter<AddressInfo> provinceAdapter;
	// 城市列表数据
	private List<AddressInfo> cityList;
	// 城市Wheel适配器
	private ObjectWheelAdapter<AddressInfo> cityAdapter;
	// 地区列表数据
	private List<AddressInfo> areaList;
	// 地区Wheel适配器
	private ObjectWheelAdapter<AddressInfo> areaAdapter;
	// 地区选择布局
	private LinearLayout areaLayout;
	// 地区选择关闭按钮
	private Button areaClose;
	// 地区选择地区按钮
	private Button areaSelect;
	// 保存按钮
	private Button btnSave;
	// 联系人名字、手机号、邮编、区域地址、详细地址点
	private EditText editName, editPhoneNumber, editPostCode, editAddress;
	// 区域地址显示文本框
	private TextView textAreaAddress;
	// 进度条
	private ProgressBar progress;
	String zipRegex = "^[1-9][0-9]{5}$";
	// Api辅助类
	private ApiHelper apiHelper;
	// 对象Address
	private Address addressInstance;
	// 省份
	private String province;
	// 城市
	private String city;
	// 地区
	private String area;

	// 手机号、邮编、区域地址
	private String name, phoneNumber, postCode, areaAddress, address;

	// 仅校验长度不超过11位
	public static boolean isMobileNO(String mobiles) {
		// An empty string also passes this length check; checkData rejects an empty number before
		// it calls this method.
		if (mobiles.length() > 11) {
			return false;
		}
		return true;
	}

	public static boolean isZipNO(String zipString) {
		// Accepts exactly six digits with a non-zero first digit: "100080" matches, while "012345"
		// and "10008" do not.
		String zipRegex = "^[1-9][0-9]{5}$";
		Pattern p = Pattern.compile(zipRegex);
		Matcher zip = p.matcher(zipString);
		return zip.matches();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		// Without this extra addressInstance stays null, and initData reads it without a check, so
		// callers must pass an Address under "address".
		if (intent.hasExtra("address")) {
			addressInstance = (Address) intent
					.getSerializableExtra("address");
		}
		// The order matters: initData uses the views bound here, and the listeners are attached
		// last so that positioning the wheels in initData does not overwrite the province, city
		// and area copied from the address.
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_edit_address_info;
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
		areaLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the overlay closes it and shows the current selection; returning
				// false leaves the touch event unconsumed.
				areaLayout.setVisibility(View.GONE);
				textAreaAddress.setText(province + city + area);
				return false;
			}
		});
		provinceView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The province wheel drives the two wheels below it: updateCity reloads cityList
				// and areaList for the new province and puts both wheels on index 0, so city and
				// area take those first entries.
				province = provinceList.get(newValue)
						.getAreaName();
				updateCity();
				city = cityList.get(0).getAreaName();
				area = areaList.get(0)
						.getAreaName();
			}
		});
		cityView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// This is the same cascade one level down: the area list is reloaded for the
				// chosen city, and area is reset to its first entry.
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
		textTitle.setText("修改送书地址");
		apiHelper = new ApiHelper(EditAddressInfoActivity.this,
				this, progress);
		// The form and the province, city and area fields start from the passed address;
		// initEditAddress later moves the wheels to match them.
		editName.setText(addressInstance.getPointName());
		editPhoneNumber.setText(addressInstance.getPointPhone());
		editPostCode.setText(addressInstance.getPostcode());
		province = addressInstance.getProvince();
		city = addressInstance.getCity();
		area = addressInstance.getRegion();
		textAreaAddress.setText(addressInstance.getProvince()
				+ addressInstance.getCity() + addressInstance.getRegion());
		editAddress.setText(addressInstance.getPointAddr());
		// The wheels start on the first province and its first city and area, so every list is
		// filled even when the stored names match nothing.
		provinceList = DBManager.getProvince();
		provinceAdapter = new ObjectWheelAdapter<AddressInfo>(
				EditAddressInfoActivity.this, provinceList);
		provinceView.setViewAdapter(provinceAdapter);
		provinceView.setCurrentItem(0);
		updateCity();
		updateArea();
		initEditAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_area_address:
			areaLayout.setVisibility(View.VISIBLE);
			// An address with no province would display "nullnullnull" when the overlay closes, so
			// the first entry of each list becomes the starting selection.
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
			textAreaAddress.setText(province + city + area);
			break;
		case R.id.btn_select_area:
			areaLayout.setVisibility(View.GONE);
			// The area text is also refreshed when closing or touching the overlay, so it always
			// matches the province, city and area that are submitted.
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
		// A province with no cities gets one placeholder with an empty name, so cityList.get(0)
		// still works in the listener and in updateArea, and the area text gains nothing from it.
		if (cityList != null && cityList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			cityList.add(temp);
		}
		cityAdapter = new ObjectWheelAdapter<AddressInfo>(
				EditAddressInfoActivity.this, cityList);
		cityView.setViewAdapter(cityAdapter);
		cityView.setCurrentItem(0);
		// The area list depends on the city wheel that was just reset to 0, so it has to be
		// rebuilt here as well.
		updateArea();
	}

	/**
	 * 根据当前的市，更新区WheelView信息
	 */
	private void updateArea() {
		int index = cityView.getCurrentItem();
		areaList = DBManager.getArea(cityList.get(index));
		// An empty placeholder again keeps areaList.get(0) valid for the listeners.
		if (areaList != null && areaList.size() == 0) {
			AddressInfo temp = new AddressInfo();
			temp.setAreaName("");
			areaList.add(temp);
		}
		areaAdapter = new ObjectWheelAdapter<AddressInfo>(
				EditAddressInfoActivity.this, areaList);
		areaView.setViewAdapter(areaAdapter);
		areaView.setCurrentItem(0);
	}

	private void checkData() {
		name = editName.getText().toString();
		phoneNumber = editPhoneNumber.getText().toString();
		postCode = editPostCode.getText().toString();
		// areaAddress is whatever the area text view shows, which is either the original address
		// or the last province + city + area written when the overlay closed.
		areaAddress = textAreaAddress.getText().toString();
		address = editAddress.getText().toString();
		// The checks run in order and stop at the first failure, which shows a toast and focuses
		// the field; only a form that passes all of them reaches modifyAddress.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(EditAddressInfoActivity.this, "请输入姓名",
					Toast.LENGTH_SHORT).show();
			editName.requestFocus();
		} else if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(EditAddressInfoActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			editPhoneNumber.requestFocus();
		} else if (!isMobileNO(phoneNumber)) {
			Toast.makeText(EditAddressInfoActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			editPhoneNumber.requestFocus();
		} else if (TextUtils.isEmpty(areaAddress)) {
			Toast.makeText(EditAddressInfoActivity.this, "请输入所在地区",
					Toast.LENGTH_SHORT).show();
			textAreaAddress.requestFocus();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(EditAddressInfoActivity.this, "请输入详细地址",
					Toast.LENGTH_SHORT).show();
			editAddress.requestFocus();
		} else {
			modifyAddress();
		}
	}

	/**
	 * 修改地址
	 */
	private void modifyAddress() {
		try {
			// The apartment id identifies the record being changed. The outcome arrives later in
			// onApiReturn, and any exception thrown by this call is only printed.
			apiHelper.modifyAddress(addressInstance.getAppartmentid(),
					province, city, area, address, name, phoneNumber, postCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// Handle 205 is the reply this screen treats as the modify result, and result 1 means
		// success.
		if (handle == 205) {
			if (result == 1) {
				Toast.makeText(EditAddressInfoActivity.this, message,
						Toast.LENGTH_SHORT).show();
				Intent editSendBookHomeIntnet = new Intent();
				// The submitted values are copied into the same Address, which goes back to the
				// caller under "address" with RESULT_OK; EditSendBookToHomeActivity reads it under
				// request code 29.
				addressInstance.setProvince(province);
				addressInstance.setCity(city);
				addressInstance.setRegion(area);
				addressInstance.setPointAddr(address);
				addressInstance.setPointName(name);
				addressInstance.setPointPhone(phoneNumber);
				addressInstance.setPostcode(postCode);
				editSendBookHomeIntnet.putExtra("address",
						addressInstance);
				setResult(Activity.RESULT_OK, editSendBookHomeIntnet);
				finish();
				return;
			}
			// On any other result the message is shown and the form stays open unchanged.
			Toast.makeText(EditAddressInfoActivity.this, message,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按已有地址定位省、市、区滚轮
	 */
	private void initEditAddress() {
		// Each list is scanned in full with no break, so when several entry names contain the
		// stored name the last match wins. Each province match also reloads the cities, so the
		// city search below runs over the matched province's cities.
		if (provinceList != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				if (province != null && provinceList.get(i).getAreaName().contains(province)) {
					provinceView.setCurrentItem(i);
					updateCity();
				}
			}
		}
		if (cityList != null) {
			int citySize = cityList.size();
			for (int i = 0; i < citySize; i++) {
				if (city != null && cityList.get(i).getAreaName().contains(city)) {
					cityView.setCurrentItem(i);
					updateArea();
				}
			}
		}
		if (areaList != null) {
			int areaSize = areaList.size();
			for (int i = 0; i < areaSize; i++) {
				if (area != null && areaList.get(i).getAreaName().contains(area)) {
					areaView.setCurrentItem(i);
				}
			}
		}
	}

}
