/*
 * Lets the reader type how many points to buy, shows the yuan price on every edit, and hands that
 * price to ChoosePayWayActivity. init reads the optional extras before any view is built. initData
 * fixes the rate, builds the header lines and prefills the box with the points missing. The
 * TextWatcher then re-prices after each edit. Both the shown price and the paid amount come from
 * toPoints followed by getMoney on the same box, so the reader pays the figure on screen. A
 * RESULT_OK from payment is passed on to the caller.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.math.BigDecimal;

/**
 * 积分充值: the reader buys points, at the library's rate of integralperunit points a yuan
 * (MetadataConfig). A borrow that lacked points passes "integralNeed" (points missing),
 * "integralBook" (points the book costs), "integralCanUse" and "integraltotal"; the count starts
 * at the points missing. Paid through ChoosePayWayActivity (MODEL_INTEGRAL); RESULT_OK once paid.
 */
public class PrepayCreditActivity extends MyActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Request code for the payment screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_PAY = 1;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textNeedIntegral;
	private TextView textCreditIntegral;
	private TextView textPerUnit;
	private EditText editIntegral;
	private TextView textPayMoney;
	private Button btnPay;

	/**
	 * Raw extra values; each may be null or blank. They are shown through nz and parsed with
	 * toPoints.
	 */
	private String integralNeed;
	private String integralBook;
	private String integralCanUse;
	private String integralTotal;

	/** Points one yuan buys. */
	private int perUnit;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			integralNeed = intent.getStringExtra("integralNeed");
			integralBook = intent.getStringExtra("integralBook");
			integralCanUse = intent.getStringExtra("integralCanUse");
			integralTotal = intent.getStringExtra("integraltotal");
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_credit;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textNeedIntegral = (TextView) findViewById(R.id.text_need_integral);
		textCreditIntegral = (TextView) findViewById(R.id.text_credit_integral);
		textPerUnit = (TextView) findViewById(R.id.text_credit_perintegralunit);
		editIntegral = (EditText) findViewById(R.id.edit_charge_money);
		textPayMoney = (TextView) findViewById(R.id.text_pay_money);
		btnPay = (Button) findViewById(R.id.button_pay_ensure);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.buy_integral));
		// A rate of 0 or below is replaced by 1, so getMoney never divides by zero. Example: a
		// rate of 0 becomes 1 point per yuan.
		perUnit = AppUtility.getMetadataConfig().getIntegralPerUnti();
		if (perUnit <= 0) {
			perUnit = 1;
		}
		textPerUnit.setText("1元可购买" + perUnit + "积分");
		if (!StringUtils.isBlank(integralNeed)) {
			StringBuilder need = new StringBuilder("借阅本书需要积分 ");
			// The first figure is the book's cost when that extra is given; otherwise the missing
			// points are shown in its place.
			need.append(StringUtils.isBlank(integralBook) ? integralNeed : integralBook);
			need.append("，还差 ").append(integralNeed);
			textNeedIntegral.setText(need.toString());
			textNeedIntegral.setVisibility(View.VISIBLE);
		} else {
			textNeedIntegral.setVisibility(View.GONE);
		}
		// If either wallet extra is present, both are shown, with a blank one as "0". Otherwise
		// the current points come from the cached wallet info.
		if (!StringUtils.isBlank(integralCanUse) || !StringUtils.isBlank(integralTotal)) {
			textCreditIntegral.setText("可用积分 " + nz(integralCanUse) + " / 总积分 " + nz(integralTotal));
		} else {
			textCreditIntegral.setText("当前积分 " + nz(AppUtility.getWalletInfo().getIntegral()));
		}
		// The box is prefilled only when the missing points parse above zero; for example "12.3"
		// becomes 13. The watcher is not attached until setListener, so updateMoney is called by
		// hand below.
		int need = toPoints(integralNeed);
		if (need > 0) {
			editIntegral.setText(String.valueOf(need));
		}
		updateMoney();
	}

	private static String nz(String s) {
		return StringUtils.isBlank(s) ? "0" : s;
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		editIntegral.addTextChangedListener(this);
	}

	/** Whole points in text, 0 when it is none. */
	private static int toPoints(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// ROUND_UP rounds away from zero: "12.1" gives 13 and "-2.5" gives -3. Empty or
			// non-numeric text throws NumberFormatException and yields 0.
			return new BigDecimal(text.trim()).setScale(0, BigDecimal.ROUND_UP).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** What the points cost, in yuan with two decimals: points / perUnit, rounded up. */
	private String getMoney(int points) {
		// Example: 25 points at 10 per yuan costs 2.50. 1 point at 3 per yuan is 0.333…, which
		// rounds up to 0.34, so the price is never below the points' worth. An empty box gives
		// 0.00.
		return new BigDecimal(points).divide(new BigDecimal(perUnit), 2, BigDecimal.ROUND_UP).toPlainString();
	}

	private void updateMoney() {
		int points = toPoints(editIntegral.getText().toString());
		textPayMoney.setText("￥" + getMoney(points));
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
		int points = toPoints(editIntegral.getText().toString());
		// Zero, negative or unparsable input is refused here, so payment never starts for 0 yuan.
		if (points <= 0) {
			Toast.makeText(this, "请输入要购买的积分", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChoosePayWayActivity.class);
		intent.putExtra("money", getMoney(points));
		intent.putExtra("model", ChoosePayWayActivity.MODEL_INTEGRAL);
		intent.putExtra("balancePay", true);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as a cancel or failure, leaves this screen open for another try.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change, including clearing the box, which shows ￥0.00.
		updateMoney();
	}
}
