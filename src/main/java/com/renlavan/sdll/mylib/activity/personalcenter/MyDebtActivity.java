/*
 * Shows the user's outstanding debt and its records, and lets the user pay it through the Alipay
 * SDK. On start it requests the records when AppUtility.user is set; the reply refreshes the list
 * and amount and decides whether the pay button shows. Tapping pay asks the server for payment
 * details. When they arrive, a background thread signs the order and runs PayTask, then posts the
 * result to mHandler on the main thread, which fetches the records again and reports the status.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renlavan.mylib.alipay.OrderUtils;
import com.renlavan.mylib.alipay.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.MyDebtAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.data.Debt;

import java.util.List;

import org.json.JSONException;

public class MyDebtActivity extends MyActivity implements View.OnClickListener{
	private ImageView btnBack;
	private TextView textTitle;
	private TextView textCurrentDebt;
	private Button btnRecharge;
	private ListView listBalance;
	private MyDebtAdapter adapter;
	private ProgressBar progress;
	private ApiHelper apihelper = null;
	/**
	 * Message codes for mHandler; both are handled the same way, and only RQF_PAY is sent in this
	 * class.
	 */
	public final static int RQF_PAY = 100;
	public final static int RQF_LOGIN = 200;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			try {
				apihelper.payDebtUseAlipay();
			} catch (JSONException e) {	
				e.printStackTrace();
			}
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_my_debt;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textCurrentDebt = (TextView) findViewById(R.id.text_current_debt);
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		listBalance = (ListView) findViewById(R.id.list_debt_detail);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.debt));
		apihelper = new ApiHelper(this, this, progress);
		adapter = new MyDebtAdapter(this);
		listBalance.setAdapter(adapter);
		request();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}

	private void request() {
		if (AppUtility.user != null) {
			try {
				apihelper.obtainMyDebtRecords();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes from the records AppUtility now holds. A null item list leaves the adapter as it
	 * was, while the amount text is set from AppUtility.user every time.
	 */
	private void updateUI() {
		List<Debt> debtrecords = AppUtility.getMyDebtRecords().getItems();
		if (debtrecords != null) {
			adapter.setData(debtrecords);
			adapter.notifyDataSetChanged();
		}
		textCurrentDebt.setText(AppUtility.user.getDebt());
	}

	@Override
	public void onApiReturn(int handle, int success, String text) {
		super.onApiReturn(handle, success, text);
		// For 142, success -1 shows the records and reveals the pay button, while 1 shows them and
		// hides it; any other value only shows the server text. The button's visibility therefore
		// follows the last reply.
		if (handle == 142) {
			if (success == -1) {
				updateUI();
				btnRecharge.setVisibility(View.VISIBLE);
			} else {
				if (success == 1) {
					updateUI();
					btnRecharge.setVisibility(View.GONE);
				} else {
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			}
		}
		// For 147, -1 only shows a toast; any other value fetches the records again, then shows
		// the toast.
		if(handle == 147){
			if (success == -1) {
				Toast.makeText(this, text, Toast.LENGTH_LONG)
				.show();
			} else {
				request();
				Toast.makeText(this, text, Toast.LENGTH_LONG)
				.show();
			}
		}
		// For 164, success reads the AlipayDebt from AppUtility and starts the payment with it.
		if (handle == 164) {
				if (success == 1) {
					AlipayDebt  alipayDebt= AppUtility.getAlipayDebt();
					handlerAipay(alipayDebt);
				} else {
					Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				}
			}
	}
	
	private void handlerAipay(final AlipayDebt alipayDebt){
		try {
		// PayTask.pay blocks until the payment flow ends, so it runs on its own thread. The try
		// only guards creating and starting the thread, not anything inside run.
		new Thread() {
			@Override
			public void run() {
				String orderInfo = OrderUtils.getOrderInfo(alipayDebt);
				String orderStr = OrderUtils.getSignOrder(orderInfo, alipayDebt);
				String result = new PayTask(MyDebtActivity.this).pay(orderStr,true);
				// The raw result string travels in message.obj so that the UI work happens on
				// mHandler's thread, not this one.
				Message message = new Message();
				message.what = RQF_PAY;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		}.start();
	} catch (Exception ex) {
		ex.printStackTrace();
		Toast.makeText(this, "Failure calling remote service",
				Toast.LENGTH_SHORT).show();
	}
}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResult();
				// The records are fetched again before the status is checked, so the debt view
				// refreshes whatever the outcome. Status "9000" gets the success toast, "8000" the
				// pending-confirmation toast, and anything else the failure toast.
				request();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyDebtActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyDebtActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyDebtActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
}
