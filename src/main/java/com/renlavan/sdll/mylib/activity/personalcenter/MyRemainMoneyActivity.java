/*
 * Shows the wallet balance and hosts RemainMoneyFragment beneath it. The balance is first read
 * from the cached wallet info. The recharge button opens PrepayRechargeActivity under request code
 * 24. A successful return triggers a new wallet-info request, whose reply with handle 196 rewrites
 * the balance, and the same result is forwarded to the fragment. The last recharge result code is
 * handed back to this screen's caller when the back button closes it.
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
import com.renlavan.sdll.mylib.activity.prepay.PrepayRechargeActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.RemainMoneyFragment;

public class MyRemainMoneyActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;
	private Button chargeButton;
	private TextView textRemainMoney;
	private ApiHelper apihelper;
	private RemainMoneyFragment remainMoneyFragment;
	/**
	 * Value passed to setResult on back; it stays 0, equal to RESULT_CANCELED, until a recharge
	 * returns and replaces it with that recharge's result code.
	 */
	private int finish_result = 0;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_my_remain_money;
	}
	
	public void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		chargeButton = (Button) findViewById(R.id.button_charge_money);
		textRemainMoney = (TextView) findViewById(R.id.text_remain_money);
	}

	public void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, null);
		textTitle.setText(getResources().getString(R.string.my_balance));
		textRemainMoney.setText(AppUtility.getWalletInfo().getMoney());
		remainMoneyFragment = new RemainMoneyFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The fragment fills R.id.child_container; it is kept in a field so recharge results can
		// be passed on to it.
		transaction.add(R.id.child_container, remainMoneyFragment).commit();
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		chargeButton.setOnClickListener(this);
	}
	
	private void requestWalletInfo(){
		try{
			apihelper.requestWalletInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_charge_money:
			Intent intent = new Intent(this, PrepayRechargeActivity.class);
			// Same extras as the recharge button in MyWalletActivity: model "17" and balancePay
			// false.
			intent.putExtra("model", "17");
			intent.putExtra("balancePay", false);
			startActivityForResult(intent, 24);
			break;
		case R.id.btn_menu_left:
			setResult(finish_result);
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 24:
			// Stored for every outcome, including a cancel, so the caller gets the result of the
			// latest recharge.
			finish_result = resultCode;
			if (resultCode == RESULT_OK) {
				requestWalletInfo();
				if(remainMoneyFragment!=null){
					// The activity started the recharge, so the fragment only sees its result
					// through this explicit call.
					remainMoneyFragment.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String message){
		super.onApiReturn(handle, result, message);
		// 196: wallet info
		if(handle == 196&&result == 1){
			textRemainMoney.setText(AppUtility.getWalletInfo().getMoney());
		}
	}
}
