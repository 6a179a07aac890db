/*
 * Lists the sale book orders fetched with type 1 and status 6 for the current library, one
 * expandable group per order, all expanded once loaded. init finds the views, builds the ApiHelper
 * and adapter, then sends the list request. The reply arrives in onApiReturn, which replaces
 * orderList and refreshes the adapter. Tapping an order opens
 * SaleBookOrderTakeReceiveDetailActivity, and when that screen returns RESULT_OK the list is
 * requested again.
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
 * 借入方确认收货
 */
public class SaleBookOrderTakeReceiveBuyerActivity extends MyActivity implements View.OnClickListener {

    /**
     * Request code for the detail screen; onActivityResult compares against it before reloading.
     */
    private final int GO_DETAIL = 0;
    private ApiHelper apiHelper;

    private PullToRefreshExpandableListView pullListView;

    private ExpandableListView saleBookOrderListView;

    private ImageView btnBack;
    private TextView textTitle;
    private ProgressBar progressBar;

    private SaleBookOrderManagerAdapter saleBookOrderManagerAdapter;

    // 分页参数，页数 每位1
    private int pageNo = 1;
    // 分页参数每页数量 每位10
    private int pageNum = 10;

    /**
     * Holds the orders from the last successful reply; click handlers look up orders in it by
     * group position, so it must already be filled when a row is tapped.
     */
    private List<SaleBookOrderWithLibinfo> orderList;

    /**
     * Sent as the type and status arguments of each list request and never changed here; type is
     * the one value that differs from the other list screen.
     */
    private int type = 1;
    private int status = 6;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: views must be found before initData fills them, and listeners are set
        // once the adapter exists.
        setContentView(getContainerView());
        finishView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_sale_book_order_take_receive;
    }


    private void finishView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        pullListView = (PullToRefreshExpandableListView) findViewById(R.id.list_sale_book_order);
        // Adapter, click listeners and group indicator all go on the inner ExpandableListView that
        // the pull-to-refresh wrapper returns.
        saleBookOrderListView = pullListView.getRefreshableView();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initData() {
        getActionBar().hide();
        textTitle.setText("待确认收货");

        // Registering this activity as the callback routes every reply to onApiReturn; the
        // progress bar is handed over as well.
        apiHelper = new ApiHelper(this, this, progressBar);

        saleBookOrderManagerAdapter = new SaleBookOrderManagerAdapter(this);

        saleBookOrderListView.setGroupIndicator(null);//去掉默认带的箭头

        // The adapter is attached empty and only gets data when the reply to the request below
        // arrives.
        saleBookOrderListView.setAdapter(saleBookOrderManagerAdapter);

        getSaleBookOrderList();
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        // Returning true stops ExpandableListView's own expand or collapse, so groups stay open
        // and a tap only opens the detail for orderList.get(groupPosition).
        saleBookOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
                Intent intent = new Intent(SaleBookOrderTakeReceiveBuyerActivity.this, SaleBookOrderTakeReceiveDetailActivity.class);
                intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
                startActivityForResult(intent, GO_DETAIL);
                return true;
            }


        });
        // Child rows open the detail of their parent order; childPosition is not used.
        saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(SaleBookOrderTakeReceiveBuyerActivity.this, SaleBookOrderTakeReceiveDetailActivity.class);
                intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
                startActivityForResult(intent, GO_DETAIL);

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void getSaleBookOrderList() {
        try {
            // Requests page pageNo with pageNum entries, fixed at 1 and 10, for the library id
            // from AppUtility.getMyStudyMo(); an exception from any part of this is printed and
            // the current list is left untouched.
            this.apiHelper.getSaleBookOrderList(pageNo, pageNum, type, AppUtility.getMyStudyMo().getLibid(), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiReturn(int handle, int result, String message) {
        // The base class handles the reply first; only handle 223 changes this screen.
        super.onApiReturn(handle, result, message);
        switch (handle) {
            case 223:
                // A result other than 1 keeps the previously shown orders.
                if (result == 1) {
                    // The list is taken from AppUtility, not from the callback arguments, and
                    // replaces orderList entirely.
                    orderList = AppUtility.getSaleBookOrderWithLibinfoList().getItems();
                    saleBookOrderManagerAdapter.setData(orderList);
                    saleBookOrderManagerAdapter.notifyDataSetChanged();
                    if (orderList.size() > 0) {
                        // Every group is expanded once the adapter has the new data, so all orders
                        // show their child rows; an empty list expands nothing.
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
            // 进入详情操作
            case GO_DETAIL:
                // RESULT_OK comes only from a successful action in the detail screen, so backing
                // out without acting (RESULT_CANCELED) keeps the current list.
                if (resultCode == RESULT_OK) {
                    getSaleBookOrderList();
                }
                break;
            default:
                break;
        }
    }
}
