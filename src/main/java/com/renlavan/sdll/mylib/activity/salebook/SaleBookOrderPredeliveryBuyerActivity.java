/*
 * Shows the buyer-side list of orders waiting for delivery and opens the buyer detail screen for
 * one of them. Startup binds views, hides the action bar, sets up the expandable list adapter and
 * sends the first list request. The reply arrives in onApiReturn under handle 223; on success the
 * list is replaced, the adapter refreshed and every order expanded. A tap on an order header or
 * any of its rows opens the detail for the whole order, and returning with RESULT_OK reloads the
 * list.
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
 * 买家端待发货页面Activity
 */
public class SaleBookOrderPredeliveryBuyerActivity extends MyActivity implements View.OnClickListener{
	private ImageView btnBack;
	private TextView textTitle;
	private PullToRefreshExpandableListView pullListView;
	private ExpandableListView saleBookOrderListView;
	private ProgressBar progressBar;
	private SaleBookOrderManagerAdapter saleBookOrderManagerAdapter;
	/**
	 * Filled only by a successful 223 reply and indexed by group position in both click handlers,
	 * so it has to stay in step with the adapter data.
	 */
	private List<SaleBookOrderWithLibinfo> orderList;
	
	private ApiHelper apiHelper;
	private final int GO_DETAIL=0;
	
	/**
	 * pageNo stays 1 for the life of the screen, so only the first page of 10 orders is ever
	 * requested.
	 */
	private int pageNo=1;
	private int pageNum=10;
	/**
	 * Sent unchanged with the list request; this is the only request value that differs from the
	 * seller list screen, which uses 2.
	 */
	private int type=1;
	//此处为取得买家的待发货列表所以值为5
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
		return R.layout.activity_sale_book_order_prepay_buyer;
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
		// A null indicator hides the expand arrow, because groups are opened in code and taps are
		// consumed by the click handlers.
		saleBookOrderListView.setGroupIndicator(null);
		saleBookOrderManagerAdapter=new SaleBookOrderManagerAdapter(this);
		saleBookOrderListView.setAdapter(saleBookOrderManagerAdapter);
		getSaleBookOrderList();
	}
	
	private void setListener(){
		btnBack.setOnClickListener(this);
		saleBookOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Intent intent=new Intent(SaleBookOrderPredeliveryBuyerActivity.this, SaleBookOrderPredeliveryDetailBuyerActivity.class);
				intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
				startActivityForResult(intent, GO_DETAIL);
				// Returning true stops the default expand or collapse, so a header tap only opens
				// the order detail.
				return true;
			}
		});
		saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent intent=new Intent(SaleBookOrderPredeliveryBuyerActivity.this, SaleBookOrderPredeliveryDetailBuyerActivity.class);
				// Rows use groupPosition only, so any row of an order opens that order's detail
				// just like its header.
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

		default:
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
        // The base class sees every reply first; this screen only reacts to handle 223 and only
        // when result is 1.
        super.onApiReturn(handle, result, string);
        switch (handle) {
        case 223:
            if (result == 1) {
            	// The items come from AppUtility rather than from the string argument.
            	orderList=AppUtility.getSaleBookOrderWithLibinfoList().getItems();
            	saleBookOrderManagerAdapter.setData(orderList);
            	saleBookOrderManagerAdapter.notifyDataSetChanged();
            	if(orderList.size()>0){
            		// Expands every order so its rows are shown at once; with 2 orders, groups 0
            		// and 1 are expanded.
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
			// Only a RESULT_OK return from the buyer detail screen triggers a reload; any other
			// result keeps the current list.
			if(resultCode==RESULT_OK){
				getSaleBookOrderList();
			}
			break;

		default:
			break;
		}
	}

}
