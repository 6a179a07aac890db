/*
 * Shows one order handed over by the list screens and lets the user either ask to delay receipt or
 * confirm receipt. init reads the order from the "orderInfo" extra, then fills the price, order
 * number, point name, address and phone, and the book list from it. Each button sends one
 * ApiHelper request carrying the order id. The reply comes back through onApiReturn, which shows
 * the server message and, on success, returns RESULT_OK and closes so the calling list reloads.
 */
package com.renlavan.sdll.mylib.activity.salebook;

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

/**
 * 待确认收货详情
 */
public class SaleBookOrderTakeReceiveDetailActivity extends MyActivity implements View.OnClickListener {
    /**
     * Order shown and acted on; initData and both requests read it directly, so the screen has to
     * be started with the "orderInfo" extra.
     */
    private SaleBookOrderWithLibinfo saleBookOrderWithLibinfo;
    private ImageView btnBack;
    private TextView textTitle,
            textTotalPrice,
            textPointPrice,
            textOrderNo,
            textPointAddress,
            textPointName,
            textPointPhoneNumber, textConfirmTotalPrice,
            textDiscountPrice;
    private Button btnDelayTakeReceive,//延时收货
            btnTakeReceive;//确认收货
    private MyListView myListView;
    private SaleBookInfoAdapter saleBookInfoAdapter;
    /**
     * Created in initData with this activity as callback, so replies to both button requests land
     * in onApiReturn.
     */
    private ApiHelper apiHelper;

    private ProgressBar progressBar;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra is read before the layout is inflated, and the views are filled only later in
        // initData, after findView has run.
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
        return R.layout.activity_sale_book_order_take_receive_detail;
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
        textConfirmTotalPrice = (TextView) findViewById(R.id.text_book_total_number);
        btnDelayTakeReceive = (Button) findViewById(R.id.btn_delay_take_receive);
        btnTakeReceive = (Button) findViewById(R.id.btn_take_receive);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initData() {
        getActionBar().hide();
        apiHelper = new ApiHelper(this, this, progressBar);
        textTitle.setText("待确认收货");
        ///订单基本信息
        textTotalPrice.setText("￥" + saleBookOrderWithLibinfo.getTotalPrice());
        // Prices are shown as the yuan sign followed by the value's string form, with no rounding
        // or formatting; a total of 25.5 shows as ￥25.5.
        textDiscountPrice.setText("￥" + saleBookOrderWithLibinfo.getDiscountPrice());
        textPointPrice.setText("￥" + saleBookOrderWithLibinfo.getPointPrice());
        textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
        // The four address parts are joined with no separator; province A, city B, region C and
        // address D display as ABCD.
        textPointAddress.setText(saleBookOrderWithLibinfo.getProvince() + saleBookOrderWithLibinfo.getCity() + saleBookOrderWithLibinfo.getRegion() + saleBookOrderWithLibinfo.getPointAddr());
        textPointName.setText(saleBookOrderWithLibinfo.getPointName());
        textPointPhoneNumber.setText(saleBookOrderWithLibinfo.getPointPhone());

        //订单详细书籍列表
        textConfirmTotalPrice.setText("￥" + saleBookOrderWithLibinfo.getTotalPrice());
        // The book rows come from the order's items; when items is null, setData is skipped and
        // the adapter is left without data.
        saleBookInfoAdapter = new SaleBookInfoAdapter(this);
        myListView.setAdapter(saleBookInfoAdapter);
        if (saleBookOrderWithLibinfo.getItems() != null) {
            saleBookInfoAdapter.setData(saleBookOrderWithLibinfo.getItems());
            saleBookInfoAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnDelayTakeReceive.setOnClickListener(this);
        btnTakeReceive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one request or to closing; nothing changes on screen until
        // onApiReturn handles the reply.
        switch (view.getId()) {
            // 延时收货请求
            case R.id.btn_delay_take_receive:
                requestTakeReceiveDelay();
                break;
            // 确认收货
            case R.id.btn_take_receive:
                confirmReceiveBook();
                break;
            case R.id.btn_menu_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiReturn(int handle, int result, String message) {
        super.onApiReturn(handle, result, message);
        switch (handle) {
            // Handles 230 and 231 the same way: the server message is always shown, and only
            // result 1 sets RESULT_OK and closes, which makes the list screen request its orders
            // again; on failure the screen stays open so the user can try again.
            case 230:
                Toast.makeText(SaleBookOrderTakeReceiveDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                if (result == 1) {
                    // The result is set before finish so it reaches the caller's onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 231:
                Toast.makeText(SaleBookOrderTakeReceiveDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                if (result == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //延时收货
    private void requestTakeReceiveDelay() {
        try {
            // Sends the order id with a fixed second argument of 1; an exception is caught and
            // only printed, so no message is shown and the screen stays as it is.
            apiHelper.requestTakeReceiveDelay(saleBookOrderWithLibinfo.getId(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //确认收货
    private void confirmReceiveBook() {
        try {
            // Sends only the order id; like the delay request, its outcome is handled in
            // onApiReturn and an exception is only printed.
            apiHelper.confirmReceiveBook(saleBookOrderWithLibinfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
