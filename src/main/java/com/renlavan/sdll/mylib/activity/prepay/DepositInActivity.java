/*
 * Lets the reader pay money into the deposit. The amount field starts with deposit_need when it is
 * given. Loan rules (handle 200) fill a grid of deposit levels and a description list, and picking
 * one sets both the level and its amount. On pay, the amount is normalised by
 * PrepayRechargeActivity.checkMoney and sent to ChoosePayWayActivity with MODEL_DEPOSIT and
 * balance payment allowed; the level is sent only if the amount still matches that level's
 * deposit. A RESULT_OK from the payment screen is passed back to the caller.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.DepositByYearAdapter;
import com.renlavan.sdll.mylib.adapter.DepositByYearDescriptionAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.RuleLoan;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.List;

import org.json.JSONException;

/**
 * 转入押金: pays money into the reader's deposit, from the balance or with Alipay
 * (ChoosePayWayActivity, model MODEL_DEPOSIT). The amount starts at "deposit_need" (what a
 * borrow lacked); the library's deposit levels (loan rules, handle 200) can be picked instead.
 * RESULT_OK once paid.
 */
public class DepositInActivity extends MyActivity implements View.OnClickListener,
		DepositByYearAdapter.DepositListener {

	/**
	 * Request code matched in onActivityResult to recognise the payment screen's answer.
	 */
	private static final int REQUEST_PAY = 1;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textNeedDeposit;
	private TextView textDepositMoney;
	private EditText editMoney;
	private GridView gridDepositByYear;
	private ListView listDescription;
	private Button btnPay;
	private ProgressBar progress;

	private ApiHelper apihelper;
	private DepositByYearAdapter depositAdapter;
	private DepositByYearDescriptionAdapter descriptionAdapter;
	/**
	 * Null until a handle-200 reply succeeds; grid clicks and levelFor read it.
	 */
	private List<RuleLoan> ruleLoanList;

	private String depositNeed;
	/** Level of the picked loan rule; "" for a free amount. */
	private String levelCode = "";

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Without deposit_need, the hint line is hidden and the amount field starts empty.
		if (intent != null && intent.hasExtra("deposit_need")) {
			depositNeed = intent.getStringExtra("deposit_need");
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_deposit_in;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textNeedDeposit = (TextView) findViewById(R.id.text_need_deposit);
		textDepositMoney = (TextView) findViewById(R.id.text_deposit_money);
		editMoney = (EditText) findViewById(R.id.edit_charge_money);
		gridDepositByYear = (GridView) findViewById(R.id.list_deposit_by_year);
		listDescription = (ListView) findViewById(R.id.list_deposit_by_year_description);
		btnPay = (Button) findViewById(R.id.button_pay_ensure);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.deposit_in));
		apihelper = new ApiHelper(this, this, progress);
		// Shows whatever wallet AppUtility already holds; a blank saving leaves the text empty
		// until the wallet reply refreshes it.
		showDeposit();
		if (!StringUtils.isBlank(depositNeed)) {
			textNeedDeposit.setText("借阅还需押金 " + depositNeed + " 元");
			textNeedDeposit.setVisibility(View.VISIBLE);
			editMoney.setText(depositNeed);
		} else {
			textNeedDeposit.setVisibility(View.GONE);
		}
		depositAdapter = new DepositByYearAdapter(this, this);
		gridDepositByYear.setAdapter(depositAdapter);
		descriptionAdapter = new DepositByYearDescriptionAdapter(this);
		listDescription.setAdapter(descriptionAdapter);
		try {
			apihelper.requestLoanRuleList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The reader's deposit, once the wallet is known (a borrow may open this screen first). */
	private void showDeposit() {
		String saving = AppUtility.getWalletInfo().getSaving();
		textDepositMoney.setText(StringUtils.isBlank(saving) ? "" : "当前押金：" + saving + " 元");
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		gridDepositByYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions index ruleLoanList directly, the same list given to
				// depositAdapter; the level is set first, then the field gets that level's
				// deposit.
				RuleLoan rule = ruleLoanList.get(position);
				onChangeLevel(rule.getLevelCode(), rule.getRulename());
				editMoney.setText(rule.getDeposit());
			}
		});
	}

	@Override
	public void onChangeLevel(String levelCode, String levelName) {
		// A null level becomes "", so the equals calls in levelFor always run on a non-null
		// string.
		this.levelCode = levelCode == null ? "" : levelCode;
		depositAdapter.setSelected(true);
		depositAdapter.setLevel(this.levelCode);
		depositAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.button_pay_ensure:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		KeyBoardUtils.hideKeyboard(this);
		// checkMoney returns null for an amount that cannot be used; otherwise its returned string
		// is what gets paid.
		String money = PrepayRechargeActivity.checkMoney(editMoney.getText().toString());
		if (money == null) {
			Toast.makeText(this, getResources().getString(R.string.input_money_deposit_in), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChoosePayWayActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("model", ChoosePayWayActivity.MODEL_DEPOSIT);
		intent.putExtra("levelcode", levelFor(money));
		intent.putExtra("balancePay", true);
		startActivityForResult(intent, REQUEST_PAY);
	}

	/** The picked level, as long as the amount is still that level's deposit; otherwise "". */
	private String levelFor(String money) {
		// Both sides go through checkMoney, so they are compared in the same form. For example, if
		// a level with a deposit of 100 is picked and the field is edited to 150, no rule matches
		// and "" is sent; editing the field back to 100 restores the level.
		if (ruleLoanList != null) {
			for (RuleLoan rule : ruleLoanList) {
				if (levelCode.equals(rule.getLevelCode())
						&& money.equals(PrepayRechargeActivity.checkMoney(String.valueOf(rule.getDeposit())))) {
					return levelCode;
				}
			}
		}
		return "";
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// The wallet is requested only after the rules reply, whether it succeeded or not, so the
		// two requests run one after the other.
		if (handle == 200) {
			if (success == 1) {
				ruleLoanList = AppUtility.getLoanRules().getItems();
				depositAdapter.setData(ruleLoanList);
				depositAdapter.notifyDataSetChanged();
				descriptionAdapter.setData(ruleLoanList);
				descriptionAdapter.notifyDataSetChanged();
			} else if (!StringUtils.isBlank(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			// then the wallet, for the current deposit
			if (AppUtility.user != null) {
				try {
					apihelper.requestWalletInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Checked separately from handle 200, so a wallet reply refreshes the shown deposit
		// whenever it arrives.
		if (handle == 196 && success == 1) {
			showDeposit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful payment closes this screen; a cancelled or failed payment leaves it
		// open.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
