/*
 * Shows the logged-in user's debt records, current debt and balance, and lets the user pay the
 * debt either from the balance or through the PayTask payment SDK. Startup runs init, then
 * findView, initData and setListener, and finally request(), which asks ApiHelper for the debt
 * records. The answer arrives in onApiReturn: handle 142 redraws the screen from AppUtility's
 * static data, 147 follows a balance payment, and 164 follows the creation of an SDK order. For
 * 164, the order runs on a worker thread and its result comes back through mHandler, which reloads
 * the data and shows a status toast.
 */
package com.renlavan.sdll.mylib.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renlavan.mylib.alipay.OrderUtils;
import com.renlavan.mylib.alipay.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.CurrentBalanceAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.data.CardDebt;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONException;

/**
 * 用户当前余额
 */ 
public class CurrentBalanceActivity extends MyActivity implements View.OnClickListener{
	public static final int RQF_PAY = 100;
	public static final int RQF_LOGIN=200;
	private ProgressBar progress;
	private TextView textTitle,textCurrentBalance,textCurrentDebt;
	private ImageView btnBack;
	private Button btnRecharge;
	private ExpandableListView listBalance;
	private CurrentBalanceAdapter adapter;
	private ApiHelper apihelper=null;
	private AlertDialog dialog;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be found before initData runs, because it writes the title and binds the
		// adapter to listBalance.
		setContentView(getContainerView());
		
		findView();
		
		initData();
		
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_current_balance;
	}

	private void findView(){
		btnBack=(ImageView)findViewById(R.id.btn_menu_left);
		textTitle=(TextView)findViewById(R.id.text_title);
		textCurrentBalance=(TextView)findViewById(R.id.text_current_balance);
		textCurrentDebt=(TextView)findViewById(R.id.text_current_debt);
		btnRecharge=(Button)findViewById(R.id.btn_recharge);
		
		listBalance=(ExpandableListView)findViewById(R.id.list_current_balance);
		progress=(ProgressBar)findViewById(R.id.progressBar);
	}
	
	/**
	 * The Handler is built during construction on the main thread, so handleMessage runs on the UI
	 * thread even though the payment result is sent from the worker thread in handlerAipay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:{
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResult();
				// Reloads on every outcome, so the list and the totals refresh even after a failed
				// or pending payment.
				request();//通知数据已被更新
				// TextUtils.equals treats null as unequal to "9000" and "8000", so a null or
				// unknown status falls through to the failure toast; "8000" shows the
				// pending-confirmation text.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(CurrentBalanceActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(CurrentBalanceActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(CurrentBalanceActivity.this, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	private void initData() {
		getActionBar().hide();
		textTitle.setText("欠费查询");
		// The activity is passed as the context and as the callback, so every ApiHelper response
		// comes back through onApiReturn, and the given progress bar is handed over as well.
		apihelper=new ApiHelper(this,this,progress);
		adapter=new CurrentBalanceAdapter(this);
		listBalance.setAdapter(adapter);
		request();
	}
	
	/**
	 * Nothing is requested without a user. A JSONException is only logged, so the list keeps
	 * whatever it showed before.
	 */
	private void request(){
		if(AppUtility.user!=null){
			try {
				apihelper.obtainMyDebtRecordsByLib();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void setListener(){
		
		btnBack.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_recharge:
			showSelectPayDebt();
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		}
	}
	
	/**
	 * 显示支付方式
	 */
	private void showSelectPayDebt() {
		// The dialog is kept in a field so the button listeners can dismiss it. Because it ignores
		// back presses and outside touches, only the three buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_paydebt_dialog, null);
		builder.setView(dialogView);
		Button btnAlipay=(Button)dialogView.findViewById(R.id.btn_alipay);
		Button btnBalane=(Button)dialogView.findViewById(R.id.btn_balance);
		Button btnCancel=(Button)dialogView.findViewById(R.id.btn_cancel);
		btnAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				alipayDebt();
			}
		});
		
		btnBalane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payDebt();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.setCancelable(false);
		  dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	/**
	 * 缴纳欠费
	 */
	public void payDebt(){
		try {
			apihelper.payDebt();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 使用支付宝缴纳欠费
	 */
	public void alipayDebt(){
		try {
			apihelper.payDebtUseAlipay();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// Both -1 and 1 redraw from the stored records; -1 shows the recharge button and 1 hides
		// it. Any other value only toasts a non-blank message.
		if(handle==142){
			if(success==-1){
				updateUI();
				btnRecharge.setVisibility(View.VISIBLE);
			}else if(success==1){
				updateUI();
				btnRecharge.setVisibility(View.GONE);
			}else{
				if(!StringUtils.isBlank(message)){
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
		if(handle==147){
			// -1 toasts the message even when it is blank. Any other value reloads the records
			// before toasting.
			if(success==-1){
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}else{
				request();
				if(!StringUtils.isBlank(message)){
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
		//支付宝缴纳欠款
		if(handle==164){
			if(success==1){
				// The order data is read from AppUtility, where it is expected to be stored before
				// this callback arrives.
				AlipayDebt alipayDebt=AppUtility.getAlipayDebt();
				handlerAipay(alipayDebt);
			}else{
				if(!StringUtils.isBlank(message)){
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	
	}
	
	private void handlerAipay(final AlipayDebt alipayDebt){
		try {
			// 开启支付宝 一个线程处理支付的需求工作
			new Thread() {
				public void run() {							
					String orderInfo=OrderUtils.getOrderInfo(alipayDebt);
					String orderStr =OrderUtils.getSignOrder(orderInfo,alipayDebt);
					PayTask alipay = new PayTask(CurrentBalanceActivity.this);
					String result = alipay.pay(orderStr,true);

					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(CurrentBalanceActivity.this,
					"Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * The list is replaced only when the items are non-null. The debt text is shown exactly as
	 * stored, and its color follows the value rounded to two decimals with HALF_UP: "0.004"
	 * becomes 0.00 and stays neutral, while "0.005" becomes 0.01 and turns red.
	 */
	private void updateUI(){
		List<CardDebt> debtrecords = AppUtility.getMyCardDebtRecords()
				.getItems();
		if (debtrecords != null) {
			adapter.setData(debtrecords);
			adapter.notifyDataSetChanged();
		}
		textCurrentDebt.setText(AppUtility.user.getDebt());
		try {
		BigDecimal debtDB=new BigDecimal(AppUtility.user.getDebt()).setScale(2, RoundingMode.HALF_UP);
	
			if(debtDB.doubleValue()>0f){
				textCurrentDebt.setTextColor(this.getResources().getColor(R.color.color_f83838));
			}else{
				textCurrentDebt.setTextColor(this.getResources().getColor(R.color.color_333333));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		//当前余额
		textCurrentBalance.setText(AppUtility.user.getMoney());
	}

}
