/*
 * Shows a list screen with a fixed balance title and rows from MyOrderAdapter. init sets the
 * layout, finds the views, fills the data and then wires the back button, which closes the screen.
 */
package com.renlavan.sdll.mylib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.MyOrderAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;

public class MyOrderActivity extends MyActivity implements View.OnClickListener {

    private MyOrderAdapter adapter;
    private ListView listOrder;
    private ImageView btnBack;
    private TextView textTitle;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        findView();
        initData();
        setListener();

    }


    @Override
    protected int getContainerView() {
        return R.layout.activity_my_order;
    }


    private void findView() {
        btnBack = (ImageView)findViewById(R.id.btn_menu_left);
        textTitle = (TextView)findViewById(R.id.text_title);
        listOrder = (ListView)findViewById(R.id.list_my_order);

    }

    /**
     * Hides the action bar in favour of the layout's own title bar. The adapter is given only this
     * activity and no data from here.
     */
    private void initData() {
        getActionBar().hide();
        textTitle.setText("当前余额");
        adapter = new MyOrderAdapter(this);
        listOrder.setAdapter(adapter);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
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

}
