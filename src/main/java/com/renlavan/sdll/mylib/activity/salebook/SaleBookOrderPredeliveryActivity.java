/*
 * Shows the seller-side list of orders waiting for delivery and opens the delivery detail for one
 * of them. On start it binds views, attaches an expandable list adapter and sends one list
 * request. The reply comes back through onApiReturn with handle 223, which replaces the list,
 * refreshes the adapter and expands every group. Tapping an order, either its header or one of its
 * rows, starts the detail screen for a result, and a RESULT_OK return sends the list request again
 * so a delivered order can drop out.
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

/**生意人端待发货Activity*/
public class SaleBookOrderPredeliveryActivity extends MyActivity implements View.OnClickListener{
	private ImageView btnBack;
	private TextView textTitle;
	private PullToRefreshExpandableListView pullListView;
	private ExpandableListView saleBookOrderListView;
	private ProgressBar progressBar;
	private SaleBookOrderManagerAdapter saleBookOrderManagerAdapter;
	/**
	 * Set only from a successful 223 reply; the click handlers index into it by group position, so
	 * it must match what the adapter was last given.
	 */
	private List<SaleBookOrderWithLibinfo> orderList;
	
	private ApiHelper apiHelper;
	private final int GO_DETAIL=0;
	
	/**
	 * pageNo is never changed, so every request asks for the first page of 10 orders.
	 */
	private int pageNo=1;
	private int pageNum=10;
	/**
	 * type and status are sent unchanged with the request; type is the only value that differs
	 * from the buyer list screen, which uses 1.
	 */
	private int type=2;
	private int status=5;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		this.finishView();
		this.initData();
		this.setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_prepay;
	}
	
	private void finishView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		
		
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.list_sale_book_order);
		saleBookOrderListView = pullListView.getRefreshableView();
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}
	
	private void initData(){
		getActionBar().hide();
		textTitle.setText("待发货");
		apiHelper=new ApiHelper(this, this, progressBar);
		saleBookOrderManagerAdapter=new SaleBookOrderManagerAdapter(this);
		// Passing null removes the default expand arrow, since groups are expanded in code and
		// taps never toggle them.
		saleBookOrderListView.setGroupIndicator(null);
		saleBookOrderListView.setAdapter(saleBookOrderManagerAdapter);
		getSaleBookOrderList();
	}
	
	private void setListener(){
		btnBack.setOnClickListener(this);
		saleBookOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Intent intent=new Intent(SaleBookOrderPredeliveryActivity.this, SaleBookOrderPredeliveryDetailActivity.class);
				intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
				startActivityForResult(intent, GO_DETAIL);
				// Returning true consumes the tap, so the group neither collapses nor expands; the
				// whole order is handed to the detail screen as a Serializable extra.
				return true;
			}
		});
		saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent intent=new Intent(SaleBookOrderPredeliveryActivity.this, SaleBookOrderPredeliveryDetailActivity.class);
				// A child row opens the same detail as its group: only groupPosition is used, so
				// every row of an order leads to that order.
				intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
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
		}
	}
	
	private void getSaleBookOrderList(){
		try {
			apiHelper.getSaleBookOrderList(pageNo,
	                pageNum,
	                type,
	                AppUtility.getMyStudyMo().getLibid(),status
	                );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onApiReturn(int handle, int result, String string) {
        // Base handling runs first for every reply; only handle 223 with result 1 changes this
        // screen, and other results leave the old list shown.
        super.onApiReturn(handle, result, string);
        switch (handle) {
        case 223:
            if (result == 1) {
            	orderList=AppUtility.getSaleBookOrderWithLibinfoList().getItems();
            	saleBookOrderManagerAdapter.setData(orderList);
            	saleBookOrderManagerAdapter.notifyDataSetChanged();
            	if(orderList.size()>0){
            		// Each group is expanded so an order's rows are visible without a tap; for 3
            		// orders this calls expandGroup with 0, 1 and 2.
            		for(int i=0; i<orderList.size(); i++){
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
			// The detail screen sets RESULT_OK only after a successful send, so a back press or a
			// failed send returns here without a reload.
			if(resultCode==RESULT_OK){
				getSaleBookOrderList();
			}
			break;
		default:
			break;
		}
	}
}
