/*
 * Holds the form for returning books at home: an address selector with its label and a detail
 * field, a date field, and a book selector. The view is inflated once and kept. onActivityCreated
 * then binds the views, runs initData (which does nothing) and registers the fragment itself as
 * the click listener of both selectors, so their clicks reach onClick by view id.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

public class ReturnBookAtHomeFragmet extends SuperFrament {
    private View rootView;

    private LinearLayout btnSelectAddress;
    private TextView textSelectAddress;
    private EditText editAddressDetail;

    private EditText editDate;

    private LinearLayout btnSelectBook;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // rootView is kept in a field, so later calls return the same inflated view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_return_book_at_home, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must come first because setListener uses the selector views it assigns.
        findView();
        initData();
        setListener();
    }

    @Override
    public void onClick(final View v) {
        // The cases match the two views registered in setListener.
        switch (v.getId()) {
            case R.id.btn_show_select_return_address:
                break;

            case R.id.btn_show_select_return_books:
                break;
        }
    }

    @Override
    public void findView() {
        btnSelectAddress = (LinearLayout) rootView.findViewById(R.id.btn_show_select_return_address);
        textSelectAddress = (TextView) rootView.findViewById(R.id.text_select_return_address);
        editAddressDetail = (EditText) rootView.findViewById(R.id.edit_return_address_detial);

        editDate = (EditText) rootView.findViewById(R.id.edit_return_book_date);
        btnSelectBook = (LinearLayout) rootView.findViewById(R.id.btn_show_select_return_books);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        // The fragment itself is the listener, so both clicks are dispatched in onClick.
        btnSelectAddress.setOnClickListener(this);
        btnSelectBook.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for analytics page timing.
        MobclickAgent.onPageStart("ReturnBookAtHomeFragmet"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReturnBookAtHomeFragmet");
    }
}
