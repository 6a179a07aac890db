/*
 * Pays an amount handed in through the intent, either with Alipay or, when balancePay is set, from
 * the wallet balance. Both buttons must pass checkPay first. The Alipay path asks the server for
 * pre-pay data (handle 189) and passes the resulting AlipayDebt through OrderUtils.getOrderInfo
 * and getSignOrder on a worker thread. PayTask runs on that same thread, and the raw result is
 * posted to mHandler on the main thread. The balance path is a single request answered under
 * handle 198, and handle 196 fills in the balance shown beside the balance button.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.push.StringUtils;

import org.json.JSONException;

/**
 * 选择支付方式: pays "money" yuan for the price model "model" (and package "levelcode", if any)
 * with Alipay, or, when "balancePay" is true, from the reader's balance. Answers RESULT_OK only
 * once the payment went through.
 */
public class ChoosePayWayActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Message codes for mHandler; both are handled the same way, and only RQF_PAY is sent in this
	 * class.
	 */
	public static final int RQF_PAY = 100;
	public static final int RQF_LOGIN = 200;

	/** Price model of a deposit payment (押金), with the loan-rule level as levelcode, if any. */
	public static final String MODEL_DEPOSIT = "18";
	/** Price model of buying points (积分). */
	public static final String MODEL_INTEGRAL = "19";

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textPayMoney;
	private TextView textCurrentMoney;
	private Button btnAlipay;
	private Button btnBalance;
	private View layoutPayBalance;
	private ProgressBar progress;

	private ApiHelper apihelper;

	private String money;
	private String model;
	/**
	 * Stays "" when the intent carries none, so the pay requests never receive a null level from
	 * here.
	 */
	private String levelcode = "";
	private boolean balancePay = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			money = intent.getStringExtra("money");
			model = intent.getStringExtra("model");
			// hasExtra alone is not enough: an extra stored as null would otherwise replace the ""
			// default.
			if (intent.hasExtra("levelcode") && intent.getStringExtra("levelcode") != null) {
				levelcode = intent.getStringExtra("levelcode");
			}
			balancePay = intent.getBooleanExtra("balancePay", false);
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.layout_choose_pay_way;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textPayMoney = (TextView) findViewById(R.id.text_pay_money);
		textCurrentMoney = (TextView) findViewById(R.id.text_current_money);
		btnAlipay = (Button) findViewById(R.id.btn_alipay);
		btnBalance = (Button) findViewById(R.id.btn_balance);
		layoutPayBalance = findViewById(R.id.layout_pay_balance);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.choose_pay_way));
		apihelper = new ApiHelper(this, this, progress);
		textPayMoney.setText("￥" + money);
		// The balance panel and the wallet request exist only in balance mode, and the request is
		// sent only for a logged-in reader.
		if (balancePay) {
			layoutPayBalance.setVisibility(View.VISIBLE);
			// The balance shown beside the button is read from the wallet.
			if (AppUtility.user != null) {
				try {
					apihelper.requestWalletInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			layoutPayBalance.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnAlipay.setOnClickListener(this);
		btnBalance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_alipay:
			if (checkPay()) {
				aliPay();
			}
			break;
		case R.id.btn_balance:
			if (checkPay()) {
				payByBalance();
			}
			break;
		default:
			break;
		}
	}

	/** A reader must be logged in and the amount must be a positive number. */
	private boolean checkPay() {
		if (AppUtility.user == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			// isBlank is checked first, so parseDouble never sees null; for example "0" or "-5"
			// fails the > 0 test, and "abc" throws and ends up in the catch.
			if (StringUtils.isBlank(money) || Double.parseDouble(money) <= 0) {
				Toast.makeText(this, "支付金额不正确", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(this, "支付金额不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void aliPay() {
		try {
			apihelper.requestPrePayInfo(model, money, levelcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void payByBalance() {
		try {
			apihelper.requestBalancePay(money, model, levelcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 189:
			if (success == 1) {
				// The pre-pay data is read from AppUtility, not from the reply arguments, and is
				// handed to the worker thread.
				handlerAipay(AppUtility.getAlipayDebt());
			} else if (!StringUtils.isBlank(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 198:
			if (success == 1) {
				// The server's message wins when present; the fixed texts are only fallbacks.
				Toast.makeText(this, StringUtils.isBlank(message) ? "支付成功" : message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, StringUtils.isBlank(message) ? "余额支付失败" : message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 196:
			if (success == 1) {
				// Reached only in balance mode, since only then is the wallet requested here.
				textCurrentMoney.setText("（余额 " + AppUtility.getWalletInfo().getMoney() + " 元）");
			}
			break;
		default:
			break;
		}
	}

	private void handlerAipay(final AlipayDebt alipayDebt) {
		try {
			// PayTask.pay waits for the payment to finish, so it runs off the main thread; the
			// result goes back through mHandler because the toasts and finish must run on the main
			// thread.
			new Thread() {
				@Override
				public void run() {
					String orderInfo = OrderUtils.getOrderInfo(alipayDebt);
					String orderStr = OrderUtils.getSignOrder(orderInfo, alipayDebt);
					String result = new PayTask(ChoosePayWayActivity.this).pay(orderStr, true);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it uses that thread's
	 * Looper and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				// Result parses the raw PayTask string; its status is compared with "9000", which
				// is treated as success, and "8000", which is treated as pending.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResult();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ChoosePayWayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Not yet confirmed: the server's notice decides, so no result is given here.
					Toast.makeText(ChoosePayWayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// Any other status shows a failure toast and keeps the screen open, so the
					// reader can try again.
					Toast.makeText(ChoosePayWayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
