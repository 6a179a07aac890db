/*
 * Shows the user's book pick-up point. On creation the activity sends the location cached on
 * MainApplication to the server through ApiHelper. When the reply arrives, it fills the name,
 * address and description fields from the cached user and marks the user's district on a Baidu
 * map. The change button opens ChangePickBookAddressActivity for a result; a successful return
 * marks this screen's own result as OK and either fetches the districts again or redraws from the
 * cache. A receiver registered in initData and unregistered in onDestroy shows toasts for two map
 * error broadcasts, and the map view follows the activity lifecycle.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.District;
import com.renlavan.sdll.mylib.data.MyDistricts;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class MyPickBookAddressActivity extends MyActivity implements
		View.OnClickListener,ApiHelper.OnApiCallback{

	private ImageView btnBack;
	private TextView textTitle;
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private Button btnChangePickAddress;
	private TextView textLoactionName;
	private TextView textAddress;
	private TextView textTime;
	private TextView textPhone;
	/**
	 * Request code for the change-address screen; onActivityResult acts only when this code comes
	 * back with RESULT_OK.
	 */
	public static final int REQEST_PICK_CODE = 1;
	private SDKReceiver mReceiver;
	private ProgressBar progress;

	/**
	 * Built in initData with this activity as the callback, so its replies are handled by
	 * onApiReturn below.
	 */
	ApiHelper apihelper = null;
	
	/**
	 * Views must be looked up before initData, because initData writes the title, takes the map
	 * from mapView and hands progress to ApiHelper.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_my_pick_location;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.map_my_book_location);
		textLoactionName = (TextView) findViewById(R.id.text_find_book_location);
		textAddress = (TextView) findViewById(R.id.text_find_book_location_address);
		textTime = (TextView) findViewById(R.id.text_find_book_location_time);
		textPhone = (TextView) findViewById(R.id.text_find_book_location_phone);
		btnChangePickAddress = (Button) findViewById(R.id.btn_change_find_book_location);
		progress = (ProgressBar)findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("我的取书点");
		apihelper = new ApiHelper(this, this,progress);
		mBaiduMap = mapView.getMap();
		// The two action strings registered here must match the ones compared in
		// SDKReceiver.onReceive, or that broadcast is silently ignored.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		reqestData();
	}
	
	private void reqestData(){
		try {
			// Uses the location cached on MainApplication rather than requesting a new fix; a
			// JSONException while building the request is only printed.
			BDLocation location = MainApplication.currentLocation;
			apihelper.startObtainPickAddress(location.getLatitude(), location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnChangePickAddress.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_find_book_location:
			Intent intent = new Intent(this,ChangePickBookAddressActivity.class);
			startActivityForResult(intent, REQEST_PICK_CODE);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQEST_PICK_CODE){
			// Marks the result as changed as soon as a new address comes back, so the caller gets
			// RESULT_OK when this screen closes.
			setResult(RESULT_OK);
			// updateUI needs the cached district list to place the marker, so without it the data
			// is fetched again and the redraw happens from onApiReturn instead.
			if(AppUtility.getDistricts() == null){
				reqestData();
			}else{
				LogUtil.e("onActivityResult", "======updateUI===");
				updateUI();
			}
		}
	}
	
	@Override
	public void onApiReturn(int handle, int success, String message) {
		// 100 / 110: api key invalid or expired
		if((success == 100) || (success == 110)){
			finishView(1012);
			Toast.makeText(this,"账号过期或者在其他地点登录，请重新登录", Toast.LENGTH_LONG).show();
			return;
		}
		// Only a successful reply with handle 120 redraws the screen; other handles and failures
		// leave it as it is, apart from the expiry check above.
		if(handle == 120){
			if(success == 1){
				updateUI();
			}
		}
	}
	
	private void updateUI(){
		progress.setVisibility(View.GONE);
		if(AppUtility.user!=null){
			textLoactionName.setText(AppUtility.user.getAppartment());
			textAddress.setText(AppUtility.user.getPickAddress());
			textTime.setText(AppUtility.user.getDescription());
			// The phone field is cleared on every redraw rather than filled.
			textPhone.setText("");
			MyDistricts ds = AppUtility.getDistricts();
			List<District> dslist = ds.getItems();
			if(dslist != null){
				String appart = AppUtility.user.getUserAppartment();
				// The first district whose appartment code equals the user's is drawn; if none
				// matches, the map keeps whatever it showed before.
				for(District dis:dslist){
					if(appart.equals(dis.getAppartmentCode())){
						initMap(dis);
						break;
					}
				}
			}
		}
	}
	
	private void initMap(District dis){
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.location6);
		// Clearing first keeps exactly one marker after repeated redraws, such as after each
		// return from the change screen.
		mBaiduMap.clear();
		LatLng ll = new LatLng(dis.getLatitude(), dis.getLongitude());
		OverlayOptions options1 = new MarkerOptions().position(ll)
				.icon(bdA);
		mBaiduMap.addOverlay(options1);
		// Centers on the marker at zoom level 14 in a single status update.
		MapStatusUpdate mu = MapStatusUpdateFactory.newLatLngZoom(ll, 14);
		mBaiduMap.setMapStatus(mu);
	}
	
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(MyPickBookAddressActivity.this, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(MyPickBookAddressActivity.this, "网络出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// MapView gets each lifecycle call forwarded alongside the activity's own.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in initData; the map view is destroyed after the receiver is
		// removed.
		unregisterReceiver(mReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}

}
