/*
 * Shows the user's wallet: points, card money, balance, deposit and debt. Loading is chained.
 * initData requests wallet info, and a successful reply with handle 196 triggers a debt-records
 * request when a user is logged in. The debt reply, handle 142, fills all five fields in updateUI
 * from the cached wallet info and user. Rows open the points, balance, deposit and debt screens,
 * and the button opens PrepayRechargeActivity. Returning from the points, balance or deposit
 * screen only redraws from the cache, while returning from a recharge restarts the whole chain.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.prepay.PrepayRechargeActivity;
import com.renlavan.sdll.mylib.base.MyActivity;

import org.json.JSONException;

public class MyWalletActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle; 
	private LinearLayout layoutIntegral;
	private LinearLayout layoutReadCard;
	private LinearLayout layoutRemainMoney;
	private LinearLayout layoutDeposit;
	private LinearLayout layoutDebt;
	private TextView textIntegral;
	private TextView textReadCard;
	private TextView textRemainMoney;
	private TextView textDeposit;
	private TextView textDebt;
	private Button btnRecharge;
	/**
	 * These fields hold the last strings drawn; updateUI reassigns all five on each call.
	 */
	private String integral;
	private String readCard;
	private String remainMoney;
	private String deposit;
	private String debt;
	private ApiHelper apihelper;
	private ProgressBar progress;
	
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_my_wallet;
	}
	
	public void findView(){
		btnBack = (ImageView)findViewById(R.id.btn_menu_left);
		textTitle = (TextView)findViewById(R.id.text_title);
		btnRecharge = (Button)findViewById(R.id.btn_recharge);
		layoutIntegral = (LinearLayout)findViewById(R.id.layout_integral);
		layoutReadCard = (LinearLayout)findViewById(R.id.layout_read_card);
		layoutRemainMoney = (LinearLayout)findViewById(R.id.layout_remain_money);
		layoutDeposit = (LinearLayout)findViewById(R.id.layout_deposit);
		layoutDebt = (LinearLayout)findViewById(R.id.layout_debt);
		textIntegral = (TextView)findViewById(R.id.text_integral);
		textReadCard = (TextView)findViewById(R.id.text_read_card);
		textRemainMoney = (TextView)findViewById(R.id.text_remain_money);
		textDeposit = (TextView)findViewById(R.id.text_deposit);
		textDebt = (TextView)findViewById(R.id.text_debt);
		progress =  (ProgressBar)findViewById(R.id.progressBar);
	}

	public void initData(){
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.my_wallet));
		apihelper = new ApiHelper(this, this,progress);
		requestWalletInfo();
	}
	
	/**
	 * Any exception from the request is only printed, and the fields keep their previous values.
	 */
	public void requestWalletInfo(){
		try{
			apihelper.requestWalletInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void setListener(){
		btnBack.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		layoutIntegral.setOnClickListener(this);
		layoutReadCard.setOnClickListener(this);
		layoutRemainMoney.setOnClickListener(this);
		layoutDeposit.setOnClickListener(this);
		layoutDebt.setOnClickListener(this);
	}
	
	private void request(){
		// With no user, no debt request is sent, so handle 142 never arrives and updateUI is not
		// reached through this chain.
		if(AppUtility.user != null){
			try{
				apihelper.obtainMyDebtRecords();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_integral:
			Intent integralIntent = new Intent(this,MyIntegralActivity.class);
			startActivityForResult(integralIntent, 23);
			break;
		case R.id.layout_remain_money:
			Intent remainMoneyIntent = new Intent(this,MyRemainMoneyActivity.class);
			startActivityForResult(remainMoneyIntent, 24);
			break;
		case R.id.layout_deposit:
			Intent depositIntent = new Intent(this,MyDepositActivity.class);
			startActivityForResult(depositIntent, 25);
			break;
		case R.id.layout_debt:
			Intent DebtIntent = new Intent(this,MyDebtActivity.class);
			// The debt screen is started without a request code, so returning from it does not
			// trigger a redraw.
			startActivity(DebtIntent);
			break;
		case R.id.btn_recharge:
			Intent intent = new Intent(this, PrepayRechargeActivity.class);
			intent.putExtra("model", "17");
			intent.putExtra("balancePay", false);
			// Request code 26 tells onActivityResult to fetch fresh data instead of redrawing from
			// the cache.
			startActivityForResult(intent, 26);
			break;
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String message){
		super.onApiReturn(handle, result, message);
		// 196: wallet info, 142: debt records
		if(handle == 196&&result == 1){
			request();
		}
		// The screen redraws on any handle 142 reply, even a failed one, using whatever the cache
		// holds at that moment.
		if(handle ==142){
			updateUI();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 23 to 25 redraw from cached data whatever the result code was, without a new
		// request.
		switch(requestCode){
		case 23://我的积分
			updateUI();
			break;
		case 24://我的余额
			updateUI();
			break;
		case 25://我的押金
			updateUI();
			break;
		case 26:
			// The new wallet request is followed by the debt request in onApiReturn, so the fields
			// are redrawn once both replies arrive.
			requestWalletInfo();
			break;
		}
	}
	
	private void updateUI(){
		if(AppUtility.user == null){
			return;
		}
		integral = AppUtility.getWalletInfo().getIntegral();
		readCard = AppUtility.user.getMoney();
		remainMoney = AppUtility.getWalletInfo().getMoney();
		deposit = AppUtility.getWalletInfo().getSaving();
		debt = AppUtility.user.getDebt();
		// Null card money and debt become "" so the concatenation below does not print "null"; for
		// example, a null debt shows only the yuan unit string.
		if(readCard==null){
			readCard = "";
		}
		if(debt==null){
			debt = "";
		}
		// Each value is followed by its unit string resource: fen for points and yuan for the four
		// money fields.
		textIntegral.setText(integral+getResources().getString(R.string.fen));
		textReadCard.setText(readCard+getResources().getString(R.string.yuan));
		textRemainMoney.setText(remainMoney+getResources().getString(R.string.yuan));
		textDeposit.setText(deposit+getResources().getString(R.string.yuan));
		textDebt.setText(debt+getResources().getString(R.string.yuan));
	}
}
