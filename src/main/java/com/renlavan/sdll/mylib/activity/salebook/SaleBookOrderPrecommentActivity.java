/*
 * Lists book-sale orders waiting for a comment, requested from the server with type 2 and status
 * 12 for the current library, and opens a detail screen for the tapped order. init binds the
 * views, then initData builds the adapter and sends the first request, then setListener wires the
 * taps. The reply arrives through onApiReturn, which takes the orders from a shared holder in
 * AppUtility, hands them to the adapter and expands every group. A tap on an order or on one of
 * its books starts SaleBookOrderPrecommentDetailActivity for a result, and a RESULT_OK return
 * sends the request again so the list is reloaded.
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
 * 我的购书订单管理书店【待评价】订单
 * 
 */
public class SaleBookOrderPrecommentActivity extends MyActivity implements
		View.OnClickListener {

	/** 接口辅助类 */
	private ApiHelper apiHelper;

	private ImageView btnBack;
	private TextView textTitle;

	private ProgressBar progressBar;
	
	/** 多级联动列表 */
	private PullToRefreshExpandableListView pullListView;
	/**
	 * The inner list of the pull-to-refresh wrapper; the adapter, both click listeners and group
	 * expansion all go through it.
	 */
	private ExpandableListView saleBookOrderListView;
	
	/** 待评价 */
	private final int GO_DETAIL = 0;
	/** 页码 */
	private int pageNo = 1;
	/** 每页记录数 */
	private int pageNum = 10;
	/** 订单类型 1买家2卖家*/
	private int type = 2;
	
	/** 待评价 */
	private int status = 12;
	
	/**
	 * The same list the adapter shows, so a group position from a click indexes it directly; it
	 * stays null until the first successful reply.
	 */
	private List<SaleBookOrderWithLibinfo> orderList;
	
	private SaleBookOrderManagerAdapter saleBookOrderManagerAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {

		// Views must be bound before initData, which uses progressBar and the list view, and
		// listeners are wired last.
		setContentView(getContainerView());
		finishView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_precomment;
	}

	private void finishView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.list_sale_book_order);
		// getRefreshableView gives the ExpandableListView wrapped by the pull-to-refresh view.
		saleBookOrderListView = pullListView.getRefreshableView();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("待评价");
		// apiHelper has to exist before getSaleBookOrderList runs at the end of this method.
		apiHelper = new ApiHelper(this, this, progressBar); // 接口辅助工具实例化
		// A null indicator removes the default expand arrow from each group row.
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
				Intent intent = new Intent(SaleBookOrderPrecommentActivity.this, SaleBookOrderPrecommentDetailActivity.class);
				intent.putExtra("orderInfo", (Serializable)orderList.get(groupPosition));
				startActivityForResult(intent, GO_DETAIL);
				// Returning true consumes the tap, so the group never toggles; with expandGroup in
				// onApiReturn this keeps every order open.
				return true;
			}
		});
		
		saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(SaleBookOrderPrecommentActivity.this, SaleBookOrderPrecommentDetailActivity.class);
				// A tap on a book row opens the detail for its whole order, found by the group
				// position.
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
			// The library id comes from AppUtility.getMyStudyMo(); any exception while building or
			// sending the request is only printed and the current list stays on screen.
			apiHelper.getSaleBookOrderList(pageNo, pageNum, type, AppUtility.getMyStudyMo().getLibid(), status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String string) {
		// The base class sees every reply first; this screen acts only on handle 223 with result
		// 1.
		super.onApiReturn(handle, result, string);
		switch (handle) {
		case 223: // 获取购书订单列表
			if (result == 1) {
				// The orders are read from the shared holder in AppUtility, not parsed from the
				// string argument.
				orderList = AppUtility.getSaleBookOrderWithLibinfoList()
						.getItems();
				saleBookOrderManagerAdapter.setData(orderList);
				saleBookOrderManagerAdapter.notifyDataSetChanged();
				// Each group index from 0 to size minus 1 is expanded, so with three orders groups
				// 0, 1 and 2 open and all their books show.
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
			// The detail screen returns RESULT_OK only after its comment screen does; back or any
			// other result leaves the list as it is.
			if(resultCode == RESULT_OK) {
				getSaleBookOrderList();
			}
			break;

		default:
			break;
		}
	}
	
}
