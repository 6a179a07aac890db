/*
 * Shows an order awaiting a comment, passed in as the "orderInfo" extra, and leads to the comment
 * screen; it is the detail screen opened from SaleBookOrderPrecommentActivity. init reads the
 * extra, then binds the views, fills them from the order and wires the back and comment buttons,
 * and each step uses what the previous one set up. The comment button starts
 * SaleBookOrderCommentActivity for a result under Constants.GO_COMMENT. A RESULT_OK reply makes
 * this screen set RESULT_OK and finish, which the list screen answers by requesting its orders
 * again.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SaleBookInfoAdapter;
import com.renlavan.sdll.mylib.base.Constants;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;

/**
 * 我的购书订单管理【待评价】订单详情
 * 
 */
public class SaleBookOrderPrecommentDetailActivity extends MyActivity implements
		View.OnClickListener {

	/** 接口辅助类 */
	private ApiHelper apiHelper;

	private ImageView btnBack;
	private TextView textTitle;

	/** 订单价格 */
	private TextView textTotalPrice;
	/** 订单积分 */
	private TextView textPointPrice;
	/** 订单编号 */
	private TextView textOrderNo;
	/** 订单分馆地址 */
	private TextView textPointAddress;
	/** 订单分馆名称 */
	private TextView textPointName;
	/** 订单分馆电话 */
	private TextView textPointPhoneNumber;

	private ProgressBar progressBar;

	/** 书籍列表 */
	private MyListView myListView;
	private TextView textDiscountPrice;

	private SaleBookOrderWithLibinfo saleBookOrderWithLibinfo;

	private SaleBookInfoAdapter saleBookInfoAdapter;
	/**
	 * Bound in findView and wired in setListener; its click is handled in onClick under
	 * R.id.btn_comment.
	 */
	private Button btnComment;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// If the extra is missing the field stays null, and initData reads it unchecked, so the
		// list screen must always send "orderInfo".
		if (intent != null && intent.hasExtra("orderInfo")) {
			saleBookOrderWithLibinfo = (SaleBookOrderWithLibinfo) intent
					.getSerializableExtra("orderInfo");
		}

		// Layout, view lookup, data fill and listeners run in this order because each uses the
		// fields the previous step set.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_precomment_detail;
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
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnComment = (Button) findViewById(R.id.btn_comment);
	}

	private void initData() {
		// The hidden action bar leaves the layout's text_title and back image as the only header.
		getActionBar().hide();
		textTitle.setText("待评价");
		apiHelper = new ApiHelper(this, this, progressBar); // 接口辅助工具实例化
		// Each price is the ￥ sign plus the getter's value as is; the discount and point prices
		// follow the same pattern.
		textTotalPrice.setText("￥" + saleBookOrderWithLibinfo.getTotalPrice());
		textDiscountPrice.setText("￥" + saleBookOrderWithLibinfo.getDiscountPrice());
		textPointPrice.setText("￥" + saleBookOrderWithLibinfo.getPointPrice());
		textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
		// Province, city, region and branch address are joined with no separator, and a null part
		// shows as "null".
		textPointAddress.setText(saleBookOrderWithLibinfo.getProvince()
				+ saleBookOrderWithLibinfo.getCity()
				+ saleBookOrderWithLibinfo.getRegion()
				+ saleBookOrderWithLibinfo.getPointAddr());
		textPointName.setText(saleBookOrderWithLibinfo.getPointName());
		textPointPhoneNumber.setText(saleBookOrderWithLibinfo.getPointPhone());

		saleBookInfoAdapter = new SaleBookInfoAdapter(this);
		myListView.setAdapter(saleBookInfoAdapter);

		// With null items the adapter keeps no data and the book list stays empty.
		if (saleBookOrderWithLibinfo.getItems() != null) {
			saleBookInfoAdapter.setData(saleBookOrderWithLibinfo.getItems());
			saleBookInfoAdapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		// 设置监听
		btnBack.setOnClickListener(this);
		// One onClick serves both buttons, switching on the view id.
		btnComment.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the seller-side comment screen with the same order.
		case R.id.btn_comment: // 评价
			intent = new Intent(this, SaleBookOrderCommentActivity.class);
			intent.putExtra("orderInfo", saleBookOrderWithLibinfo);
			// Started for a result so that onActivityResult can pass a successful comment back to
			// the list screen.
			startActivityForResult(intent, Constants.GO_COMMENT);
			break;
		case R.id.btn_menu_left:
			// Back finishes with no result set, so the list screen sees RESULT_CANCELED and does
			// not reload.
			finish();
			break;
		default:
			break;
		}
	}

	/** A submitted comment takes the order out of the list that opened this screen, so it reloads. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base implementation gets every result before this screen checks it.
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled comment or an unrelated request code leaves this screen open, showing the
		// same order.
		if (requestCode == Constants.GO_COMMENT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
