/*
 * Tracks two independent top-ups in depositDone and creditDone. Each flag is set only when its
 * child screen returns RESULT_OK. updateUI disables a finished step's button and relabels it,
 * which also keeps that step from being started twice. The steps can be done in either order. The
 * screen finishes with RESULT_OK only once both flags are true; backing out earlier ends it with
 * the default canceled result.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

/**
 * 押金积分不足: a borrow lacked both deposit ("depositNeed") and points ("integralNeed"). The
 * reader tops up each in turn (DepositInActivity, PrepayCreditActivity); once both are done the
 * screen answers RESULT_OK so that the borrow is tried again.
 */
public class PrepayDespoitAndCreditActivity extends MyActivity implements View.OnClickListener {

	private static final int REQUEST_DEPOSIT = 1;
	private static final int REQUEST_CREDIT = 2;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textNeedDeposit;
	private TextView textNeedIntegral;
	private Button btnDeposit;
	private Button btnCredit;

	private String depositNeed;
	private String integralNeed;
	private boolean depositDone = false;
	private boolean creditDone = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			depositNeed = intent.getStringExtra("depositNeed");
			integralNeed = intent.getStringExtra("integralNeed");
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_deposit_and_credit;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textNeedDeposit = (TextView) findViewById(R.id.text_need_deposit);
		textNeedIntegral = (TextView) findViewById(R.id.text_need_integral);
		btnDeposit = (Button) findViewById(R.id.btn_prepay_deposit);
		btnCredit = (Button) findViewById(R.id.btn_recharge);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.buy_integral_deposit));
		// A blank need is shown as 0.
		textNeedDeposit.setText("还需押金：" + (StringUtils.isBlank(depositNeed) ? "0" : depositNeed) + " 元");
		textNeedIntegral.setText("还需积分：" + (StringUtils.isBlank(integralNeed) ? "0" : integralNeed));
		updateUI();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDeposit.setOnClickListener(this);
		btnCredit.setOnClickListener(this);
	}

	private void updateUI() {
		btnDeposit.setEnabled(!depositDone);
		btnDeposit.setText(depositDone ? "押金已转入" : "转入押金");
		btnCredit.setEnabled(!creditDone);
		btnCredit.setText(creditDone ? "积分已充值" : "充值积分");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_prepay_deposit: {
			Intent intent = new Intent(this, DepositInActivity.class);
			// The deposit screen receives the missing deposit under the key "deposit_need". The
			// credit screen receives "integralNeed", which PrepayCreditActivity uses to prefill
			// its box.
			intent.putExtra("deposit_need", depositNeed);
			startActivityForResult(intent, REQUEST_DEPOSIT);
			break;
		}
		case R.id.btn_recharge: {
			Intent intent = new Intent(this, PrepayCreditActivity.class);
			intent.putExtra("integralNeed", integralNeed);
			startActivityForResult(intent, REQUEST_CREDIT);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from either child changes no flag and no button.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_DEPOSIT) {
			depositDone = true;
		} else if (requestCode == REQUEST_CREDIT) {
			creditDone = true;
		}
		updateUI();
		// Finishing waits for both steps; after only one of them, the other button is still
		// enabled.
		if (depositDone && creditDone) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
