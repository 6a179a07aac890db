/*
 * Lists the user's delivery addresses from the list cached in AppUtility and lets the user add,
 * edit, delete or set one as default. A tap opens the edit screen directly. A long press stores
 * that address in the address field and shows an action panel, whose buttons then act on it. Child
 * screens are started for result and server calls go through ApiHelper. After a successful change
 * the list is fetched again, and RESULT_OK is set so the caller can refresh its own copy.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.AddressAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 到家服务管理地址
 *
 */
public class ManageAddressSendBookHomeActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;
	private ListView listView;
	private AddressAdapter addressAdapter;
	private Button btnAddAddress; 
	private ProgressBar progressBar;
	/**长按item后出现管理地址布局*/
	private LinearLayout layoutModifyAddress;
	/**删除地址按钮*/
	private TextView textDeleteAddress;
	/**设置默认按钮*/
	private TextView textSetDefautAddress;
	/**修改地址按钮*/
	private TextView textModifyAddress;
	/**取消按钮*/
	private TextView textCancel;
	
	/**
	 * Re-read from AppUtility.getAddressList() on entry and when handle 201 returns; positions
	 * from the list listeners index into it, so it must stay in step with what the adapter shows.
	 */
	private List<Address> addressList;
	
	private ApiHelper apiHelper;
	/**记录item内的地址*/
	private Address address;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_manage_address_send_home;
	}

	public void findView(){
		this.btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		this.textTitle = (TextView) findViewById(R.id.text_title);
		this.listView = (ListView) findViewById(R.id.list);
		this.btnAddAddress = (Button) findViewById(R.id.btn_add_address);
		this.layoutModifyAddress = (LinearLayout) findViewById(R.id.layout_modify_address);
		this.textDeleteAddress = (TextView) findViewById(R.id.text_delete_address);
		this.textSetDefautAddress = (TextView) findViewById(R.id.text_set_default_address);
		this.textModifyAddress = (TextView) findViewById(R.id.text_modify_address);
		this.textCancel = (TextView) findViewById(R.id.text_cancel);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void initData(){
		getActionBar().hide();
		this.apiHelper = new ApiHelper(this, this, this.progressBar);
		this.textTitle.setText("管理地址");
		addressAdapter = new AddressAdapter(this);
		addressAdapter.setIconClickable(false);
		this.listView.setAdapter(this.addressAdapter);
		// On entry the screen shows whatever AppUtility already holds; no fetch is made until
		// something changes.
		addressList = AppUtility.getAddressList().getList();
		addressAdapter.setData(addressList);
		addressAdapter.notifyDataSetChanged();
	}
	
	public void setListener(){
		this.btnBack.setOnClickListener(this);
		this.btnAddAddress.setOnClickListener(this);
		this.textDeleteAddress.setOnClickListener(this);
		this.textSetDefautAddress.setOnClickListener(this);
		this.textModifyAddress.setOnClickListener(this);
		this.textCancel.setOnClickListener(this);
		// A plain tap skips the action panel and opens the edit screen with the tapped address
		// under request code 29. The panel's modify button uses the same code for a different
		// screen, so both come back through one branch of onActivityResult.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ManageAddressSendBookHomeActivity.this, EditSendBookToHomeActivity.class);
				intent.putExtra("address", (Serializable)addressList.get(position));
				startActivityForResult(intent, 29);
			}
		});
		
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the plain-tap listener does not also
				// fire. The stored address stays the target of the delete, set-default and modify
				// buttons until another long press replaces it.
				address = addressList.get(position);
				layoutModifyAddress.setVisibility(View.VISIBLE);
				return true;
			}
			
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:
			// The panel is hidden before the new-address screen opens under request code 31.
			layoutModifyAddress.setVisibility(View.GONE);
			Intent intent = new Intent(this, NewBookToHomeAddressActivity.class);
			startActivityForResult(intent, 31);
			break;
		case R.id.text_delete_address:
			// With a single address the delete is refused outright. Otherwise the user must
			// confirm, and deleteAddress runs only from the positive button.
			if(addressList.size() == 1){
				new AlertDialog.Builder(this,R.style.alertdialog)
	    		.setTitle("该地址是唯一地址，不可删除")
	    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
	    		.show();
			}else {
				new AlertDialog.Builder(this,R.style.alertdialog)
	    		.setTitle("确认删除地址?")
	    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAddress();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;
		// Set-default and modify both act on the address from the last long press.
		case R.id.text_set_default_address:
			setDefault();
			break;
		case R.id.text_modify_address:
			Intent editAddressInfoIntnet = new Intent(this, EditAddressInfoActivity.class);  
			editAddressInfoIntnet.putExtra("address", address);
			startActivityForResult(editAddressInfoIntnet, 29);
			break;
		case R.id.text_cancel:
			layoutModifyAddress.setVisibility(View.GONE);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getAddressList(){
		try {
			apiHelper.getAddressList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes behave the same way: a RESULT_OK child triggers a fresh fetch, and
		// this screen's own result becomes RESULT_OK whether or not the child changed anything.
		if(requestCode == 31){
			if (resultCode == RESULT_OK) {
				getAddressList();
			}
			setResult(RESULT_OK);
		}
		if (requestCode == 29) {
			if (resultCode == RESULT_OK) {
				getAddressList();
			}
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String text) {
		super.onApiReturn(handle, result, text);
		switch (handle) {
		// 201 reloads the list from AppUtility into the adapter regardless of result. 203 and 204
		// share one pattern: on result 1 they mark RESULT_OK and fetch the list again; on any
		// other result they only show the server text.
		case 201:
			addressList = AppUtility.getAddressList().getList();
			addressAdapter.setData(addressList);
			addressAdapter.notifyDataSetChanged();
			break;
		case 203:
			if(result == 1){
				Toast.makeText(ManageAddressSendBookHomeActivity.this, text, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				getAddressList();
			} else {
				Toast.makeText(ManageAddressSendBookHomeActivity.this, text, Toast.LENGTH_SHORT).show();
			}
			break;
		case 204:
			if(result == 1){
				Toast.makeText(ManageAddressSendBookHomeActivity.this, text, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				getAddressList();
			} else {
				Toast.makeText(ManageAddressSendBookHomeActivity.this, text, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The delete call takes a list of appartmentid values, but only the long-pressed address is
	 * put in it. Failures while building or sending the request are only logged.
	 */
	private void deleteAddress(){
		try {
			List<String> appartmentidLst = new ArrayList<String>();
			appartmentidLst.add(address.getAppartmentid());
			apiHelper.deleteAddress(appartmentidLst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the long-pressed address's appartmentid. The outcome comes back through onApiReturn,
	 * and exceptions here are only logged.
	 */
	private void setDefault(){
		try {
			apiHelper.setDefaultAddress(address.getAppartmentid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
