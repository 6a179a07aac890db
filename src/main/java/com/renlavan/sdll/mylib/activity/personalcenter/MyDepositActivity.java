/*
 * Shows the user's deposit balance with a child fragment underneath, and opens the deposit-in and
 * deposit-out screens. Both child screens share request code 25. When one returns OK, the balance
 * is requested again through ApiHelper and the result is passed on to the fragment. The label is
 * rewritten when the wallet reply (handle 196, result 1) reaches onApiReturn. The last child
 * result code is kept and handed back to this screen's caller on back.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositOutActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.DepositFragment;

/**
 * 我的押金界面
 */
public class MyDepositActivity extends MyActivity implements View.OnClickListener {
	private ImageView btnBack;
	private Button btnIn;
	private Button btnOut;
	private TextView textTitle;
	private TextView textDepositMoney;
	private DepositFragment depositFragment;
	private ApiHelper apihelper;
	/**
	 * Last result code from a child deposit screen. It stays 0, which equals RESULT_CANCELED,
	 * until a child returns, and it is the value given to setResult on back.
	 */
	private int finish_result = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			setResult(finish_result);
			finish();
			break;
		case R.id.btn_in:
			Intent depositInIntent = new Intent(MyDepositActivity.this,
					DepositInActivity.class);
			startActivityForResult(depositInIntent, 25);
			break;
		case R.id.btn_out:
			Intent depositOutIntent = new Intent(MyDepositActivity.this,
					DepositOutActivity.class);
			startActivityForResult(depositOutIntent, 25);
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be looked up before initData writes the title and balance into them and
		// before setListener attaches to them.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_my_deposit;
	}

	public void findView() {
		btnBack = ((ImageView) findViewById(R.id.btn_menu_left));
		textTitle = ((TextView) findViewById(R.id.text_title));
		textDepositMoney = ((TextView) findViewById(R.id.text_deposit_money));
		btnIn = ((Button) findViewById(R.id.btn_in));
		btnOut = ((Button) findViewById(R.id.btn_out));
		// Added into child_container during setup. The reference is kept so onActivityResult can
		// pass OK results on to it.
		depositFragment = new DepositFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.child_container, depositFragment).commit();
	}

	public void initData() {
		getActionBar().hide();
		this.apihelper = new ApiHelper(MyDepositActivity.this,
				MyDepositActivity.this, null);

		textTitle.setText(getResources().getString(R.string.my_deposit));
		// Shows whatever saving value the shared wallet info holds at creation; after that only
		// onApiReturn rewrites it.
		textDepositMoney.setText(AppUtility.getWalletInfo().getSaving());
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnIn.setOnClickListener(this);
		btnOut.setOnClickListener(this);
	}

	private void requestWalletInfo() {
		try {
			this.apihelper.requestWalletInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 25:
			// Recorded for every result, cancels included, so back always reports the most recent
			// child outcome.
			finish_result = resultCode;
			if (resultCode == RESULT_OK) {
				requestWalletInfo();

				if (depositFragment != null)
					depositFragment.onActivityResult(requestCode, resultCode,
							data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		if (handle == 196 && result == 1) {
			textDepositMoney.setText(AppUtility.getWalletInfo().getSaving());
		}
	}
}
