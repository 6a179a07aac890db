/*
 * Moves part of the deposit back to the balance. The deposit shown comes from AppUtility's wallet
 * and is refreshed when a wallet reply (handle 196) arrives. depositOut checks the login and
 * normalises the amount with PrepayRechargeActivity.checkMoney. It then compares the amount with
 * the deposit as a BigDecimal before sending the request. A successful reply under handle 197 sets
 * RESULT_OK and closes the screen.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 转出押金: moves part of the reader's deposit back to the balance (handle 197). The amount may
 * not exceed the deposit shown. RESULT_OK once moved.
 */
public class DepositOutActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textDepositMoney;
	private EditText editMoney;
	private Button btnOut;
	private ProgressBar progress;

	private ApiHelper apihelper;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_deposit_out;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textDepositMoney = (TextView) findViewById(R.id.text_deposit_money);
		editMoney = (EditText) findViewById(R.id.edit_charge_money);
		btnOut = (Button) findViewById(R.id.button_pay_ensure);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.deposit_out));
		apihelper = new ApiHelper(this, this, progress);
		// Shows the held wallet at once, then the wallet request below refreshes it for a
		// logged-in reader.
		showDeposit();
		if (AppUtility.user != null) {
			try {
				apihelper.requestWalletInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnOut.setOnClickListener(this);
	}

	private void showDeposit() {
		textDepositMoney.setText("当前押金：" + AppUtility.getWalletInfo().getSaving() + " 元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.button_pay_ensure:
			depositOut();
			break;
		default:
			break;
		}
	}

	private void depositOut() {
		KeyBoardUtils.hideKeyboard(this);
		if (AppUtility.user == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null result means checkMoney rejected the text; otherwise its string is both compared
		// and sent.
		String money = PrepayRechargeActivity.checkMoney(editMoney.getText().toString());
		if (money == null) {
			Toast.makeText(this, getResources().getString(R.string.input_money_deposit_out), Toast.LENGTH_SHORT).show();
			return;
		}
		BigDecimal saving;
		// A saving that is null, blank or not a number counts as zero, so any amount above zero is
		// then refused.
		try {
			saving = new BigDecimal(AppUtility.getWalletInfo().getSaving().trim());
		} catch (Exception e) {
			saving = BigDecimal.ZERO;
		}
		// compareTo ignores scale, so 50.10 against a deposit of 50.1 counts as equal and is
		// allowed, while 50.11 is refused.
		if (new BigDecimal(money).compareTo(saving) > 0) {
			Toast.makeText(this, "转出金额不能大于当前押金", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			apihelper.requestEnchashmentToBalance(money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 196:
			if (success == 1) {
				showDeposit();
			}
			break;
		case 197:
			if (success == 1) {
				// The server's message wins when present; success closes with RESULT_OK, and
				// failure keeps the screen open for another try.
				Toast.makeText(this, StringUtils.isBlank(message) ? "转出成功" : message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, StringUtils.isBlank(message) ? "转出失败" : message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
