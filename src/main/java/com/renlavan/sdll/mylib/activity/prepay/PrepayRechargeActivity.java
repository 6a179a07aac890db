/*
 * Fills the amount box from a tap on the preset grid or from typing. recharge normalises the
 * amount with checkMoney and opens ChoosePayWayActivity with the amount, the model and the
 * balancePay flag from the extras. A RESULT_OK from payment is passed back to the caller.
 * checkMoney is static and package-visible, and PrepayDepositActivity also calls it for its
 * deposit amounts.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;

import java.math.BigDecimal;

/**
 * 余额充值: the reader picks or types an amount and pays it (ChoosePayWayActivity) under the
 * price model "model" (17: balance); "balancePay" says whether paying from the balance is
 * offered. RESULT_OK once paid.
 */
public class PrepayRechargeActivity extends MyActivity implements View.OnClickListener {

	private static final int REQUEST_PAY = 1;
	/** Amounts offered for a tap, in yuan. */
	private static final String[] AMOUNTS = { "10", "20", "50", "100", "200", "500" };

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textRemainMoney;
	private EditText editChargeMoney;
	private GridView gridSelectMoney;
	private Button btnCharge;

	/**
	 * Defaults used when the extras are absent: model "17", and paying from the balance not
	 * offered.
	 */
	private String model = "17";
	private boolean balancePay = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			// Only a non-null model replaces the default, so a caller that omits it gets "17".
			if (intent.getStringExtra("model") != null) {
				model = intent.getStringExtra("model");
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
		return R.layout.activity_recharge;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textRemainMoney = (TextView) findViewById(R.id.text_remain_money);
		editChargeMoney = (EditText) findViewById(R.id.edit_charge_money);
		gridSelectMoney = (GridView) findViewById(R.id.list_select_money);
		btnCharge = (Button) findViewById(R.id.button_charge_money);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.charge_balance));
		textRemainMoney.setText("当前余额：" + AppUtility.getWalletInfo().getMoney() + " 元");
		// The grid shows AMOUNTS in the search_word text view of item_n_hot_search. Grid positions
		// are the AMOUNTS indexes the click listener reads.
		gridSelectMoney.setAdapter(new ArrayAdapter<String>(this, R.layout.item_n_hot_search, R.id.search_word, AMOUNTS));
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnCharge.setOnClickListener(this);
		gridSelectMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editChargeMoney.setText(AMOUNTS[position]);
				// Moves the cursor to the end of the preset value so typing continues after it.
				editChargeMoney.setSelection(AMOUNTS[position].length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.button_charge_money:
			recharge();
			break;
		default:
			break;
		}
	}

	private void recharge() {
		KeyBoardUtils.hideKeyboard(this);
		// A null result covers empty, non-numeric, zero and negative input; all of these get the
		// same toast.
		String money = checkMoney(editChargeMoney.getText().toString());
		if (money == null) {
			Toast.makeText(this, getResources().getString(R.string.input_charge_balance), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChoosePayWayActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("model", model);
		intent.putExtra("balancePay", balancePay);
		startActivityForResult(intent, REQUEST_PAY);
	}

	/** The amount with two decimals, or null when it is not a positive number. */
	static String checkMoney(String text) {
		try {
			// Examples: " 12.345 " becomes 12.35; "0.004" rounds to 0.00 and is rejected because
			// its sign is 0; "abc" or "" throws and yields null.
			BigDecimal money = new BigDecimal(text.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
			return money.signum() > 0 ? money.toPlainString() : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome leaves the screen open with the amount still in the box.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
