/*
 * Shows the saved home-delivery addresses and returns the index of the one the user taps, as "pos"
 * with RESULT_OK. The cached list from AppUtility is shown at once, then refreshed from the
 * server, and the reply with handle 201 shows it again. Opening the manage or new-address screens
 * and coming back with RESULT_OK marks the list as changed, so leaving with back still returns a
 * result and the caller refreshes.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.AddressAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Address;

import java.util.List;

/**
 * 选择送书（取书）上门的地址。"pos" 为当前选中的地址在 AppUtility.getAddressList() 中的位置，
 * 选中后以 RESULT_OK 带回新的 "pos"；也可从这里新增或管理地址。
 */
public class ChooseAddressSendBookHomeActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Request codes for the manage and new-address screens; onActivityResult checks both.
	 */
	private static final int REQUEST_MANAGE = 29;
	private static final int REQUEST_NEW = 31;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textManage;
	private ListView listView;
	private Button btnAddAddress;
	private ProgressBar progress;
	private AddressAdapter adapter;
	private ApiHelper apiHelper;

	private List<Address> addressList;
	/**
	 * Index into the address list, taken from the caller's "pos" extra and updated on each tap.
	 */
	private int pos = 0;
	/** 地址有增删改，返回时让调用者刷新 */
	private boolean changed = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		// Defaults to the first address when the caller passes no "pos".
		pos = getIntent().getIntExtra("pos", 0);
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_choose_address_send_home;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textManage = (TextView) findViewById(R.id.text_edit);
		listView = (ListView) findViewById(R.id.list);
		btnAddAddress = (Button) findViewById(R.id.btn_add_address);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("选择地址");
		textManage.setText("管理");
		textManage.setVisibility(View.VISIBLE);
		apiHelper = new ApiHelper(this, this, progress);
		adapter = new AddressAdapter(this);
		adapter.setIconClickable(true);
		// The caller's choice is highlighted before any data is shown.
		adapter.setSelected(pos);
		listView.setAdapter(adapter);
		// Cached addresses are shown right away; getAddressList then refreshes them and the 201
		// reply shows the new data.
		showAddresses();
		getAddressList();
	}

	private void showAddresses() {
		addressList = AppUtility.getAddressList().getList();
		adapter.setData(addressList);
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		textManage.setOnClickListener(this);
		btnAddAddress.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap selects the row and returns the result straight away.
				pos = position;
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				returnPos();
			}
		});
	}

	private void getAddressList() {
		try {
			apiHelper.getAddressList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 带回选中的位置；列表变短时退回到第一条
	 */
	private void returnPos() {
		// Keeps pos in range: for example, pos 3 with only 2 addresses becomes 0. An empty list
		// also returns 0.
		int size = addressList == null ? 0 : addressList.size();
		if (pos >= size) {
			pos = 0;
		}
		Intent data = new Intent();
		data.putExtra("pos", pos);
		setResult(RESULT_OK, data);
		finish();
	}

	private void back() {
		// If nothing changed, the activity finishes without a result so the caller keeps its own
		// selection.
		if (changed) {
			returnPos();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		case R.id.text_edit:
			Intent manageIntent = new Intent(this, ManageAddressSendBookHomeActivity.class);
			startActivityForResult(manageIntent, REQUEST_MANAGE);
			break;
		case R.id.btn_add_address:
			Intent newIntent = new Intent(this, NewBookToHomeAddressActivity.class);
			startActivityForResult(newIntent, REQUEST_NEW);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK return from the manage or new-address screens counts as a change and reloads the
		// list.
		if ((requestCode == REQUEST_MANAGE || requestCode == REQUEST_NEW) && resultCode == RESULT_OK) {
			changed = true;
			getAddressList();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// Handle 201 means the address list was fetched. showAddresses reads it again from
		// AppUtility.
		if (handle == 201 && result == 1) {
			showAddresses();
		}
	}
}
