/*
 * Collects a book listing in a form, checks title, sale price, quantity and condition in that
 * order, and sends the fields through ApiHelper.addBookOnSaleInformation. The category dialog
 * reads the sale types cached in AppUtility. initData requests them at the start, and
 * chooseBookType requests them again if the cache is still empty. The chosen condition and
 * category live in pingXiang and catename. The ISBN box can be filled from CommonScanActivity's
 * "result" extra. A handle 215 reply shows a toast and finishes with RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renlavan.sdll.mylib.activity.CommonScanActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleTypeList;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 添加商品: puts a second-hand book of the reader's study on sale (addBookOnSaleInformation,
 * handle 215): ISBN (typed or scanned), title, author, publisher, date, list and sale price,
 * stock, condition, category (the sale types, handle 216) and a summary. RESULT_OK once saved.
 */
public class AddGoodsActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Request code for the scanner; onActivityResult matches it before reading the ISBN.
	 */
	private static final int REQUEST_SCAN = 33;

	/** Conditions (品相) offered. */
	private final String[] pingXiangList = { "全新", "九五品", "九品", "八五品", "八品", "七品及以下" };

	private ImageView btnBack;
	private TextView textTitle;
	private EditText editIsbn;
	private ImageView btnScanIsbn;
	private EditText editName;
	private EditText editAuther;
	private EditText editPublisher;
	private EditText editPublishTime;
	private EditText editPrice;
	private EditText editSalePrice;
	private EditText editNumber;
	private View layoutPingXiang;
	private TextView textPingXiang;
	private EditText editPingXiangDes;
	private View layoutBookType;
	private TextView textBookType;
	private EditText editSummary;
	private Button btnSubmit;
	private ProgressBar progressBar;

	private ApiHelper apiHelper;

	/**
	 * Both are null until a dialog choice is made. submit requires pingXiang; catename is sent as
	 * null if no category was picked.
	 */
	private String pingXiang;
	private String catename;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_add_goods;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		editIsbn = (EditText) findViewById(R.id.edit_book_isbn);
		btnScanIsbn = (ImageView) findViewById(R.id.btn_scan_isbn);
		editName = (EditText) findViewById(R.id.edit_book_name);
		editAuther = (EditText) findViewById(R.id.edit_book_auther);
		editPublisher = (EditText) findViewById(R.id.edit_book_publisher);
		editPublishTime = (EditText) findViewById(R.id.edit_book_publish_time);
		editPrice = (EditText) findViewById(R.id.edit_book_price);
		editSalePrice = (EditText) findViewById(R.id.edit_book_sale_price);
		editNumber = (EditText) findViewById(R.id.edit_book_number);
		layoutPingXiang = findViewById(R.id.layout_pingxiang);
		textPingXiang = (TextView) findViewById(R.id.text_book_pingxiang);
		editPingXiangDes = (EditText) findViewById(R.id.edit_book_pingxiang_des);
		layoutBookType = findViewById(R.id.layout_book_type);
		textBookType = (TextView) findViewById(R.id.text_book_type);
		editSummary = (EditText) findViewById(R.id.edit_text_summary);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("添加商品");
		apiHelper = new ApiHelper(this, this, progressBar);
		// The quantity starts at 1, so a single copy needs no typing.
		editNumber.setText("1");
		try {
			// The reply is not handled in onApiReturn. The types are read from AppUtility only
			// when the category dialog opens.
			apiHelper.getTypeList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnScanIsbn.setOnClickListener(this);
		layoutPingXiang.setOnClickListener(this);
		layoutBookType.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_scan_isbn:
			startActivityForResult(new Intent(this, CommonScanActivity.class), REQUEST_SCAN);
			break;
		case R.id.layout_pingxiang:
			choosePingXiang();
			break;
		case R.id.layout_book_type:
			chooseBookType();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void choosePingXiang() {
		new AlertDialog.Builder(this).setTitle("品相").setItems(pingXiangList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes pingXiangList, and the label text itself is what gets submitted.
				pingXiang = pingXiangList[which];
				textPingXiang.setText(pingXiang);
			}
		}).show();
	}

	private void chooseBookType() {
		// final so that the dialog listener can index it. names is built from this same list, so
		// which points at the matching type.
		final List<SaleTypeList.SaleType> types = AppUtility.getSaleTypeList().getItems();
		if (types.isEmpty()) {
			// Not loaded yet (or failed): ask again.
			try {
				apiHelper.getTypeList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reader must tap the category row again once the types have arrived; nothing
			// reopens the dialog on its own.
			Toast.makeText(this, "正在获取图书分类，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = types.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("图书分类").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				catename = types.get(which).getName();
				textBookType.setText(catename);
			}
		}).show();
	}

	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	/** A price with two decimals, or null when it is not a number above zero. */
	private static BigDecimal toPrice(String text) {
		try {
			// The text is already trimmed by text(). Example: "29.999" becomes 30.00; "0", "-1" or
			// "" yields null.
			BigDecimal price = new BigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP);
			return price.signum() > 0 ? price : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void submit() {
		KeyBoardUtils.hideKeyboard(this);
		String title = text(editName);
		if (StringUtils.isBlank(title)) {
			Toast.makeText(this, "请输入书名", Toast.LENGTH_SHORT).show();
			return;
		}
		BigDecimal salePrice = toPrice(text(editSalePrice));
		if (salePrice == null) {
			Toast.makeText(this, "请输入正确的售价", Toast.LENGTH_SHORT).show();
			return;
		}
		int stockNum;
		try {
			// Non-integer text such as "2.5" or "" fails to parse, becomes 0, and is refused just
			// below.
			stockNum = Integer.parseInt(text(editNumber));
		} catch (NumberFormatException e) {
			stockNum = 0;
		}
		if (stockNum <= 0) {
			Toast.makeText(this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isBlank(pingXiang)) {
			Toast.makeText(this, "请选择品相", Toast.LENGTH_SHORT).show();
			return;
		}
		// The list price is optional: an empty or invalid one is sent as null instead of blocking
		// the submit.
		BigDecimal price = toPrice(text(editPrice));
		try {
			// The arguments are positional, so their order must match the ApiHelper signature. The
			// list price is passed as a plain string, while the sale price is passed as the
			// BigDecimal itself.
			apiHelper.addBookOnSaleInformation(null, null, title, text(editAuther), null, text(editIsbn), null,
					price == null ? null : price.toPlainString(), text(editSummary), catename, text(editPublishTime),
					text(editPublisher), pingXiang, text(editPingXiangDes), null, salePrice, null, stockNum, null,
					null, null, null, null, null, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		switch (handle) {
		case 215:
			// Only a saved book is reported.
			Toast.makeText(this, StringUtils.isBlank(message) ? "添加成功" : message, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan that carries "result" overwrites the ISBN; a canceled scan leaves
		// the typed value.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
			editIsbn.setText(data.getStringExtra("result"));
		}
	}
}
