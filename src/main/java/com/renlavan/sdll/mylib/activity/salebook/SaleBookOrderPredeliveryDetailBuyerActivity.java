/*
 * Shows one undelivered order passed as the serializable "orderInfo" extra: its prices, order
 * number, pickup point and books. The cancel button opens a list of reasons. The chosen text is
 * sent with the buyer side and the order id to cancelSaleBookOrder. The reply on handle 225 either
 * closes the screen with RESULT_OK or leaves it open after a failure toast. Without an order,
 * initData hides the cancel button, so cancelOrder never reads a null order.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SaleBookInfoAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;
import com.renlavan.sdll.mylib.push.StringUtils;

/**
 * 【买家】待发货订单详情: the order ("orderInfo") the seller has not sent yet. The buyer may cancel
 * it, giving a reason (handle 225); RESULT_OK then tells the list to reload.
 */
public class SaleBookOrderPredeliveryDetailBuyerActivity extends MyActivity implements View.OnClickListener {

	/** Order side sent with the cancel: 1 is the buyer. */
	private static final int TYPE_BUYER = 1;

	/** Reasons offered for cancelling. */
	private final String[] cancelReasons = { "不想买了", "信息填写错误，重新下单", "卖家未按时发货", "其他原因" };

	private ApiHelper apiHelper;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textTotalPrice;
	private TextView textPointPrice;
	private TextView textOrderNo;
	private TextView textPointAddress;
	private TextView textPointName;
	private TextView textPointPhoneNumber;
	private TextView textDiscountPrice;
	private MyListView myListView;
	private Button btnCancelOrder;
	private ProgressBar progressBar;

	private SaleBookOrderWithLibinfo saleBookOrderWithLibinfo;
	private SaleBookInfoAdapter saleBookInfoAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("orderInfo")) {
			// Stays null when the extra is missing; initData then shows the bare layout.
			saleBookOrderWithLibinfo = (SaleBookOrderWithLibinfo) intent.getSerializableExtra("orderInfo");
		}
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_predelivery_detail_buyer;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textTotalPrice = (TextView) findViewById(R.id.text_order_total_price);
		textPointPrice = (TextView) findViewById(R.id.text_order_point_price);
		textOrderNo = (TextView) findViewById(R.id.text_order_orderno);
		textPointAddress = (TextView) findViewById(R.id.text_order_address);
		textPointName = (TextView) findViewById(R.id.text_order_point_name);
		textPointPhoneNumber = (TextView) findViewById(R.id.text_order_point_phone_number);
		textDiscountPrice = (TextView) findViewById(R.id.text_discount_price);
		myListView = (MyListView) findViewById(R.id.listView);
		btnCancelOrder = (Button) findViewById(R.id.btn_cancel_order);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("待发货");
		apiHelper = new ApiHelper(this, this, progressBar);
		if (saleBookOrderWithLibinfo == null) {
			// Returning here leaves the price fields unset and no adapter on the list.
			btnCancelOrder.setVisibility(View.GONE);
			return;
		}
		// Each price is printed as the getter returns it, after a "￥" prefix, with no formatting.
		textTotalPrice.setText("￥" + saleBookOrderWithLibinfo.getTotalPrice());
		textDiscountPrice.setText("￥" + saleBookOrderWithLibinfo.getDiscountPrice());
		textPointPrice.setText("￥" + saleBookOrderWithLibinfo.getPointPrice());
		textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
		// The four address parts are joined with no separator between them.
		textPointAddress.setText(saleBookOrderWithLibinfo.getProvince() + saleBookOrderWithLibinfo.getCity()
				+ saleBookOrderWithLibinfo.getRegion() + saleBookOrderWithLibinfo.getPointAddr());
		textPointName.setText(saleBookOrderWithLibinfo.getPointName());
		textPointPhoneNumber.setText(saleBookOrderWithLibinfo.getPointPhone());

		saleBookInfoAdapter = new SaleBookInfoAdapter(this);
		myListView.setAdapter(saleBookInfoAdapter);
		// A null item list leaves the book list empty rather than failing.
		if (saleBookOrderWithLibinfo.getItems() != null) {
			saleBookInfoAdapter.setData(saleBookOrderWithLibinfo.getItems());
			saleBookInfoAdapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_cancel_order:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

	private void showCancelDialog() {
		new AlertDialog.Builder(this).setTitle("请选择取消订单的原因")
				.setItems(cancelReasons, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes cancelReasons directly, so picking the fourth item sends
						// "其他原因".
						cancelOrder(cancelReasons[which]);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void cancelOrder(String reason) {
		try {
			// The order's id is sent here, not the order number shown on screen.
			apiHelper.cancelSaleBookOrder(TYPE_BUYER, reason, saleBookOrderWithLibinfo.getId());
		} catch (Exception e) {
			// A request that throws is only printed; no reply comes and the screen stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		switch (handle) {
		case 225:
			if (result == 1) {
				Toast.makeText(this, StringUtils.isBlank(message) ? "订单已取消" : message, Toast.LENGTH_SHORT).show();
				// RESULT_OK lets the list that opened this screen know the order is gone.
				setResult(RESULT_OK);
				finish();
			} else {
				// On failure the screen stays open so the buyer can cancel again.
				Toast.makeText(this, StringUtils.isBlank(message) ? "取消订单失败" : message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
