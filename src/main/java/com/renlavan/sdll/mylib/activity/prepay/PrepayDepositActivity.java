/*
 * Offers the deposit levels loaded from the server, as a grid with a matching description list,
 * plus an optional pay-by-book-price row. The chosen amount is sent to ChoosePayWayActivity.
 * selectedRule and byBookPrice together hold the single current choice: selectByBookPrice clears
 * the rule, while a grid tap sets the rule and onChangeLevel clears byBookPrice. The levels arrive
 * on handle 200 into ruleLoanList, which both adapters and the grid click share. pay validates the
 * amount through PrepayRechargeActivity.checkMoney. Only a RESULT_OK from payment closes this
 * screen with RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.DepositByYearAdapter;
import com.renlavan.sdll.mylib.adapter.DepositByYearDescriptionAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.RuleLoan;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.List;

import org.json.JSONException;

/**
 * 预缴藏书 (personal borrowing): the reader pays a deposit, either one of the library's deposit
 * levels (loan rules: deposit and number of books, handle 200) or, when "showDepositByBookPrice"
 * is set, the book's price "money" that a borrow asked for. Paid through ChoosePayWayActivity;
 * RESULT_OK once paid.
 */
public class PrepayDepositActivity extends MyActivity implements View.OnClickListener,
		DepositByYearAdapter.DepositListener {

	/**
	 * Request code for the payment screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_PAY = 1;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textHeader;
	private GridView gridDepositByYear;
	private ListView listDescription;
	private LinearLayout layoutDepositByBookPrice;
	private LinearLayout layoutDepositByBook;
	private ImageView imageDepositByBook;
	private TextView textDepositByBook;
	private Button btnPay;
	private ProgressBar progress;

	private ApiHelper apihelper;
	private DepositByYearAdapter depositAdapter;
	private DepositByYearDescriptionAdapter descriptionAdapter;
	/**
	 * Null until handle 200 succeeds. The grid has rows only after setData, so a tap always
	 * indexes a loaded list.
	 */
	private List<RuleLoan> ruleLoanList;

	private boolean showDepositByBookPrice = false;
	/** The book price asked for by the borrow. */
	private String bookPriceMoney;

	/** The choice: a loan-rule level, or the book price (byBookPrice). */
	private RuleLoan selectedRule;
	private boolean byBookPrice = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			showDepositByBookPrice = intent.getBooleanExtra("showDepositByBookPrice", false);
			bookPriceMoney = intent.getStringExtra("money");
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_deposit;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textHeader = (TextView) findViewById(R.id.text_deposit);
		gridDepositByYear = (GridView) findViewById(R.id.list_deposit_by_year);
		listDescription = (ListView) findViewById(R.id.list_deposit_by_year_description);
		layoutDepositByBookPrice = (LinearLayout) findViewById(R.id.layout_deposit_by_book_price);
		layoutDepositByBook = (LinearLayout) findViewById(R.id.layout_deposit_by_book);
		imageDepositByBook = (ImageView) findViewById(R.id.image_deposit_by_book);
		textDepositByBook = (TextView) findViewById(R.id.text_deposit_by_book);
		btnPay = (Button) findViewById(R.id.button_pay_ensure);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.person_borrow));
		apihelper = new ApiHelper(this, this, progress);
		// A status of "1" is treated as an account already opened, and the header shows the
		// current saving. Any other status shows the prompt to pay a deposit.
		if ("1".equals(AppUtility.getWalletInfo().getStatus())) {
			textHeader.setText("您已开通个人借阅，当前押金 " + AppUtility.getWalletInfo().getSaving() + " 元");
		} else {
			textHeader.setText("开通个人借阅需先缴纳押金，请选择押金方式");
		}
		depositAdapter = new DepositByYearAdapter(this, this);
		gridDepositByYear.setAdapter(depositAdapter);
		descriptionAdapter = new DepositByYearDescriptionAdapter(this);
		listDescription.setAdapter(descriptionAdapter);
		// The book-price row appears only when the flag is set and a non-blank amount came with
		// it. That keeps byBookPrice from being chosen without an amount.
		if (showDepositByBookPrice && !StringUtils.isBlank(bookPriceMoney)) {
			layoutDepositByBookPrice.setVisibility(View.VISIBLE);
			textDepositByBook.setText("按书价缴纳押金 " + bookPriceMoney + " 元");
			// The borrow asked for this amount, so it is the first choice.
			selectByBookPrice();
		} else {
			layoutDepositByBookPrice.setVisibility(View.GONE);
		}
		try {
			// The reply is handled in onApiReturn under handle 200.
			apihelper.requestLoanRuleList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		layoutDepositByBook.setOnClickListener(this);
		gridDepositByYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes ruleLoanList, the same list handed to depositAdapter, so the
				// tapped cell and the rule match.
				RuleLoan rule = ruleLoanList.get(position);
				selectedRule = rule;
				onChangeLevel(rule.getLevelCode(), rule.getRulename());
			}
		});
	}

	@Override
	public void onChangeLevel(String levelCode, String levelName) {
		byBookPrice = false;
		// INVISIBLE hides the tick but keeps its space in the layout.
		imageDepositByBook.setVisibility(View.INVISIBLE);
		depositAdapter.setSelected(true);
		depositAdapter.setLevel(levelCode);
		depositAdapter.notifyDataSetChanged();
	}

	private void selectByBookPrice() {
		byBookPrice = true;
		selectedRule = null;
		imageDepositByBook.setVisibility(View.VISIBLE);
		// No grid cell stays highlighted while the book price is the choice.
		depositAdapter.setSelected(false);
		depositAdapter.setLevel(null);
		depositAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_deposit_by_book:
			selectByBookPrice();
			break;
		case R.id.button_pay_ensure:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		String money;
		String levelcode = "";
		// The book price takes precedence when chosen, and levelcode stays empty for it. With
		// neither choice made, payment is refused.
		if (byBookPrice) {
			// A null price becomes the text "null", which checkMoney rejects, so that case ends in
			// the amount toast rather than a crash.
			money = PrepayRechargeActivity.checkMoney(String.valueOf(bookPriceMoney));
		} else if (selectedRule != null) {
			// Example: a deposit of 100 becomes "100.00", and levelcode carries the rule's level
			// to the payment screen.
			money = PrepayRechargeActivity.checkMoney(String.valueOf(selectedRule.getDeposit()));
			levelcode = selectedRule.getLevelCode();
		} else {
			Toast.makeText(this, "请选择押金方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// checkMoney returns null for non-numeric, zero or negative amounts.
		if (money == null) {
			Toast.makeText(this, "押金金额不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ChoosePayWayActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("model", ChoosePayWayActivity.MODEL_DEPOSIT);
		intent.putExtra("levelcode", levelcode);
		intent.putExtra("balancePay", true);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		if (handle == 200) {
			// On failure the grid stays empty, and a message is shown only when the server sent a
			// non-blank one.
			if (success == 1) {
				ruleLoanList = AppUtility.getLoanRules().getItems();
				depositAdapter.setData(ruleLoanList);
				depositAdapter.notifyDataSetChanged();
				descriptionAdapter.setData(ruleLoanList);
				descriptionAdapter.notifyDataSetChanged();
			} else if (!StringUtils.isBlank(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome leaves this screen open so another choice can be paid.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
