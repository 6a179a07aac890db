/*
 * Lists a buyer's book-sale orders waiting for a comment, requested with type 1 and status 12 for
 * the current library, and opens a detail screen for the tapped order. init binds the views,
 * initData attaches the adapter and sends the first request, and setListener wires the taps.
 * onApiReturn takes the orders from the shared holder in AppUtility, gives them to the adapter and
 * expands every group. A tap on an order or its books starts
 * SaleBookOrderPrecommentBuyerDetailActivity for a result, and a RESULT_OK return requests the
 * list again.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SaleBookOrderManagerAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;

import java.io.Serializable;
import java.util.List;

/**
 * 我的购书订单管理【买家】→【待评价】订单
 * 
 */
public class SaleBookOrderPrecommentBuyerActivity extends MyActivity implements View.OnClickListener {

	/** 接口辅助类 */
	private ApiHelper apiHelper;

	private ImageView btnBack;
	private TextView textTitle;

	private ProgressBar progressBar;
	
	/** 多级联动列表 */
	private PullToRefreshExpandableListView pullListView;
	/**
	 * Unwrapped from the pull-to-refresh view; the adapter, clicks and expandGroup calls all
	 * target it.
	 */
	private ExpandableListView saleBookOrderListView;
	
	/** 待评价详情 */
	private final int GO_DETAIL = 0;
	/** 页码 */
	private int pageNo = 1;
	/** 每页记录数 */
	private int pageNum = 10;
	/** 订单类型 */
	private int type = 1;
	
	/** 待评价 */
	private int status = 12;
	
	/**
	 * Shared with the adapter, so click positions index it directly; it is null until a reply with
	 * result 1 arrives.
	 */
	private List<SaleBookOrderWithLibinfo> orderList;
	
	private SaleBookOrderManagerAdapter saleBookOrderManagerAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {

		// Binding must come before initData, which needs progressBar for apiHelper and the list
		// view for the adapter.
		setContentView(getContainerView());
		finishView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_precomment_buyer;
	}

	private void finishView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.list_sale_book_order);
		saleBookOrderListView = pullListView.getRefreshableView();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("待评价");
		// Created here because getSaleBookOrderList at the end of this method calls it.
		apiHelper = new ApiHelper(this, this, progressBar); // 接口辅助工具实例化
		// Passing null hides the default expand arrow on group rows.
		saleBookOrderListView.setGroupIndicator(null);
		saleBookOrderManagerAdapter = new SaleBookOrderManagerAdapter(this);
		saleBookOrderListView.setAdapter(saleBookOrderManagerAdapter);
		
		getSaleBookOrderList();
	}

	private void setListener() {
		// 设置监听
		btnBack.setOnClickListener(this);
		saleBookOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The whole order at the tapped group position goes to the detail screen under the
				// "orderInfo" key.
				Intent intent = new Intent(SaleBookOrderPrecommentBuyerActivity.this, SaleBookOrderPrecommentBuyerDetailActivity.class);
				intent.putExtra("orderInfo", (Serializable)orderList.get(groupPosition));
				startActivityForResult(intent, GO_DETAIL);
				// Consuming the group tap stops the list from collapsing an order that onApiReturn
				// has expanded.
				return true;
			}
		});
		saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(SaleBookOrderPrecommentBuyerActivity.this, SaleBookOrderPrecommentBuyerDetailActivity.class);
				// Tapping a book opens the same detail as tapping its order; the child position is
				// ignored.
				intent.putExtra("orderInfo", (Serializable)orderList.get(groupPosition));
				startActivityForResult(intent, GO_DETAIL);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}

	}
	
	private void getSaleBookOrderList() {
		try {
			// Type 1 here against 2 on the other pending-comment list picks the buyer's orders;
			// exceptions are printed and the old list is kept.
			apiHelper.getSaleBookOrderList(pageNo, pageNum, type, AppUtility.getMyStudyMo().getLibid(), status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String string) {
		// Every reply reaches the base class first; only handle 223 with result 1 changes this
		// list.
		super.onApiReturn(handle, result, string);
		switch (handle) {
		case 223: // 获取购书订单列表
			if (result == 1) {
				// The reply's orders come from AppUtility's shared holder rather than the string
				// argument.
				orderList = AppUtility.getSaleBookOrderWithLibinfoList()
						.getItems();
				saleBookOrderManagerAdapter.setData(orderList);
				saleBookOrderManagerAdapter.notifyDataSetChanged();
				// Every group from index 0 up to size minus 1 is expanded, so each order shows its
				// books; an empty list expands nothing.
				if (orderList.size() > 0) {
					for (int i = 0; i < orderList.size(); i++) {
						saleBookOrderListView.expandGroup(i); 
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GO_DETAIL:
			// RESULT_OK is set by the detail screen once a comment succeeds; a plain back returns
			// RESULT_CANCELED and nothing reloads.
			if(resultCode == RESULT_OK) {
				getSaleBookOrderList();
			}
			break;

		default:
			break;
		}
	}
	
}
