/*
 * Shows the sale book orders fetched with type 2 and status 6 for the current library, one
 * expandable group per order. init finds the views, creates the ApiHelper and adapter, then
 * requests the list. The reply comes back through onApiReturn, which stores it in orderList, hands
 * it to the adapter and expands every group. Tapping an order opens
 * SaleBookOrderTakeReceiveDetailActivity with that order, and a RESULT_OK on return sends a fresh
 * request so the list is rebuilt.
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
 * 待收货
 */
public class SaleBookOrderTakeReceiveActivity extends MyActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to
     * recognise returns from the detail screen.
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
     * Orders from the last successful reply; group positions from the list view index straight
     * into it, so it has to be loaded before a click is handled.
     */
    private List<SaleBookOrderWithLibinfo> orderList;

    /**
     * Passed unchanged as the type and status arguments of every list request; nothing in this
     * class changes them.
     */
    private int type = 2;
    private int status = 6;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views are looked up before initData uses them, and listeners are attached last, so these
        // calls must keep this order.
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
        // The pull-to-refresh wrapper hosts the actual ExpandableListView; the adapter, group
        // indicator and click listeners are all set on this inner view.
        saleBookOrderListView = pullListView.getRefreshableView();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initData() {
        getActionBar().hide();
        textTitle.setText("待确认收货");
        // ApiHelper is given this activity as its callback, so replies arrive in onApiReturn, and
        // it is also handed the progress bar.
        apiHelper = new ApiHelper(this, this, progressBar);
        saleBookOrderListView.setGroupIndicator(null);//去掉默认带的箭头
        saleBookOrderManagerAdapter = new SaleBookOrderManagerAdapter(this);

        saleBookOrderListView.setAdapter(saleBookOrderManagerAdapter);
        getSaleBookOrderList();//获取待收货列表
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        // Returning true consumes the click, so ExpandableListView does not toggle the group;
        // groups stay expanded and the tap only opens the detail screen.
        saleBookOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
                Intent intent = new Intent(SaleBookOrderTakeReceiveActivity.this, SaleBookOrderTakeReceiveDetailActivity.class);
                intent.putExtra("orderInfo", (Serializable) orderList.get(groupPosition));
                startActivityForResult(intent, GO_DETAIL);
                return true;
            }


        });
        // A tap on a child row opens the same detail as its group, because groupPosition picks the
        // order and childPosition is ignored.
        saleBookOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(SaleBookOrderTakeReceiveActivity.this, SaleBookOrderTakeReceiveDetailActivity.class);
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
            // Asks for page pageNo of size pageNum, which stay fixed here, so every request is
            // page 1 of size 10 for the library id from AppUtility.getMyStudyMo(). Any exception
            // is only printed and the shown list stays as it was.
            this.apiHelper.getSaleBookOrderList(pageNo, pageNum, type, AppUtility.getMyStudyMo().getLibid(), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiReturn(int handle, int result, String message) {
        // The base class sees the reply first; only handle 223 is acted on here.
        super.onApiReturn(handle, result, message);
        switch (handle) {
            case 223:
                // Any other result leaves orderList and the adapter holding the previous data.
                if (result == 1) {
                    // The parsed list is read from AppUtility rather than from the callback
                    // arguments, and it replaces orderList as a whole.
                    orderList = AppUtility.getSaleBookOrderWithLibinfoList().getItems();
                    saleBookOrderManagerAdapter.setData(orderList);
                    saleBookOrderManagerAdapter.notifyDataSetChanged();
                    if (orderList.size() > 0) {
                        // Groups are expanded after notifyDataSetChanged so each order's child
                        // rows are visible; with an empty list the loop does nothing.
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
                // The detail screen sets RESULT_OK only after a successful request, so leaving it
                // with back (RESULT_CANCELED) skips the reload.
                if (resultCode == RESULT_OK) {
                    getSaleBookOrderList();
                }
                break;
            default:
                break;
        }
    }
}
