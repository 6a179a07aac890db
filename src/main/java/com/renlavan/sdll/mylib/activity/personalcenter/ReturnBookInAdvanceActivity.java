/*
 * Hosts the return-lookup flow in a single container. It starts with a logistics fragment, can
 * swap to a return-book fragment, and launches a scanner activity whose result goes back to the
 * logistics fragment. Public static fields hold the current instance, the order number, the
 * address and the account-change flag, so other classes can reach them without a reference.
 * initData sets the instance and a fresh address, and returnOut clears the other values when the
 * back key is pressed. Resume and pause are also reported to JPushInterface.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.data.PreAddress;
import com.renlavan.sdll.mylib.fragment.FragmentPreLogistics;
import com.renlavan.sdll.mylib.fragment.FragmentPreReturnbook;

public class ReturnBookInAdvanceActivity extends Activity implements View.OnClickListener {
	/**
	 * Points at the most recently created instance; it is set in initData and not cleared anywhere
	 * in this class.
	 */
	public static ReturnBookInAdvanceActivity myact = null;
	public static String preCode = null;// 订单号
	public static PreAddress preaddress = null;
	public static boolean isLogin = false;// 是否更换账号
	
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}
	};
	private FragmentPreLogistics logisFra = null;
	private FragmentPreReturnbook returnBookFra = null;

	
	
	private ImageView btnBack;
	private TextView textTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pre_return);

		// 开始初始化各个控件
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnBack.setOnClickListener(this);
		
		textTitle.setText("还书查询");
		initData();
		// logisFra is assigned here. After recreation it is taken from the restored fragment, if
		// that fragment is the logistics one.
		if (savedInstanceState == null) {
			logisFra = new FragmentPreLogistics();
			getFragmentManager().beginTransaction()
					.add(R.id.container, logisFra).commit();
		} else if (getFragmentManager().findFragmentById(R.id.container) instanceof FragmentPreLogistics) {
			logisFra = (FragmentPreLogistics) getFragmentManager().findFragmentById(R.id.container);
		}

	}

	void initData() {
		getActionBar().hide();
		myact = this;
		preaddress = new PreAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_menu_left:
				finish();
				break;
		}
	}

	// 重置静态状态
	void returnOut() {
		preCode = null;// 订单号
		preaddress = null;// 用户地址
		isLogin = false;// 是否更换账号
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按下返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Static values outlive the activity, so they are reset before the back key finishes
			// it; the title-bar back button finishes without this reset.
			returnOut();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 切换界面的一种方法
	 * 
	 * @param type
	 */
	public void doSwitch(int type) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// Types 0 and 1 both replace the container with a new return-book fragment; for any other
		// value the transaction is built but never committed.
		switch (type) {
			case 0:
			case 1:
				// With logisFra cleared, onActivityResult drops later scan results, since both of
				// its branches require it.
				logisFra = null;
				returnBookFra = new FragmentPreReturnbook();
				fragmentTransaction.replace(R.id.container, returnBookFra);
				fragmentTransaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
				break;
		}

	}

	/**
	 * 扫描函数
	 * 
	 * @param rCode
	 *            请求码
	 */
	public void openCamera(int rCode) {
		Intent openCameraIntent = new Intent(this, PreReturnBookActivity.class);
		// The request code comes back in onActivityResult: 0 routes the scan to setScanResult, and
		// 1 routes it to setScanResultReturnBook.
		startActivityForResult(openCameraIntent, rCode);
	}

	/**
	 * 扫码返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The scanned text is read from the "result" extra of the returned intent.
			String scanResult = bundle.getString("result");

			if (requestCode == 0 && logisFra != null) {// 调起二维码来的
					logisFra.setScanResult(scanResult);
			}
			if (requestCode == 1 && logisFra != null) {// 调起二维码来的
					logisFra.setScanResultReturnBook(scanResult);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
