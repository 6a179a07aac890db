/*
 * Buyer's menu of book orders, with no data of its own. It binds a back button and three rows, and
 * each row starts a buyer-side order list with a plain intent that carries no extras. The lists
 * are started with startActivity, so no result comes back here and nothing is reloaded. The back
 * button only finishes this screen.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;

/**
 * 购书订单管理 (buyer): the buyer's orders of second-hand books by state, each opening its list:
 * not yet delivered, to confirm receipt, to comment.
 */
public class SaleBookOrderManagerBuyerActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	/**
	 * Row leading to orders the seller has not sent yet.
	 */
	private View layoutDelivery;
	/**
	 * Row leading to orders whose receipt the buyer must confirm.
	 */
	private View layoutTakeReceive;
	/**
	 * Row leading to orders waiting for the buyer's comment.
	 */
	private View layoutComment;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The views must be bound before initData and setListener use them.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_manager_buyer;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		layoutDelivery = findViewById(R.id.layout_sale_book_order_delivery);
		layoutTakeReceive = findViewById(R.id.layout_sale_book_order_take_receive);
		layoutComment = findViewById(R.id.layout_sale_book_order_comment);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("购书订单管理");
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		layoutDelivery.setOnClickListener(this);
		layoutTakeReceive.setOnClickListener(this);
		layoutComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_sale_book_order_delivery:
			// Each row opens a Buyer list; the seller menu reuses the same row ids but opens the
			// seller lists.
			startActivity(new Intent(this, SaleBookOrderPredeliveryBuyerActivity.class));
			break;
		case R.id.layout_sale_book_order_take_receive:
			startActivity(new Intent(this, SaleBookOrderTakeReceiveBuyerActivity.class));
			break;
		case R.id.layout_sale_book_order_comment:
			startActivity(new Intent(this, SaleBookOrderPrecommentBuyerActivity.class));
			break;
		default:
			break;
		}
	}
}
