/*
 * Displays one order, passed in as the serializable "orderInfo" extra, under the title 确认订单. init
 * reads the extra first, then inflates the layout, binds the views, fills them from the order and
 * wires the back button, and each step needs the one before it. The order's prices, number and
 * branch name, address and phone go into text views, and its item list goes to a
 * SaleBookInfoAdapter behind the MyListView. Nothing is requested from the server here; the screen
 * shows only what the caller passed and closes on back.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SaleBookInfoAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;

/**
 * 【买家】确认订单
 * 
 */
public class SaleBookOrderNoConfirmDetailBuyerActivity extends MyActivity implements View.OnClickListener {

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

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// If the extra is absent the field stays null, and initData reads the order with no check,
		// so callers must always supply "orderInfo".
		if (intent != null && intent.hasExtra("orderInfo")) {
			saleBookOrderWithLibinfo = (SaleBookOrderWithLibinfo) intent.getSerializableExtra("orderInfo");			
		}
		
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_no_confirm_detail_buyer;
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
	}

	private void initData() {
		// With the action bar hidden, the layout's own text_title and btn_menu_left serve as the
		// header.
		getActionBar().hide();
		textTitle.setText("确认订单");
		apiHelper = new ApiHelper(this, this, progressBar); // 接口辅助工具实例化
		// Each price is the getter's value appended to the ￥ sign with no formatting; the discount
		// and point prices below are built the same way.
		textTotalPrice.setText("￥" + saleBookOrderWithLibinfo.getTotalPrice());
		textDiscountPrice.setText("￥" + saleBookOrderWithLibinfo.getDiscountPrice());
		textPointPrice.setText("￥" + saleBookOrderWithLibinfo.getPointPrice());
		textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
		// Province, city, region and branch address are joined in that order with no separator,
		// and any part that is null appears as the text "null".
		textPointAddress.setText(saleBookOrderWithLibinfo.getProvince() + saleBookOrderWithLibinfo.getCity() + saleBookOrderWithLibinfo.getRegion() + saleBookOrderWithLibinfo.getPointAddr());
		textPointName.setText(saleBookOrderWithLibinfo.getPointName());
		textPointPhoneNumber.setText(saleBookOrderWithLibinfo.getPointPhone());
		
		saleBookInfoAdapter = new SaleBookInfoAdapter(this);
		myListView.setAdapter(saleBookInfoAdapter);
		
		// The adapter is attached before this check, so an order whose getItems() is null simply
		// shows an empty list.
		if(saleBookOrderWithLibinfo.getItems() != null) {
			saleBookInfoAdapter.setData(saleBookOrderWithLibinfo.getItems());
			saleBookInfoAdapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		// 设置监听
		btnBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			// Back only finishes the screen and sets no result for the caller.
			finish();
			break;

		default:
			break;
		}

	}

}
