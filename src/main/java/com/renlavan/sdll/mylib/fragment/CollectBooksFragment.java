/*
 * Shows collected books in a grid, together with a search box, a borrow-fee selector, two radio
 * buttons and a delete button. onActivityCreated runs findView, initData and setListener in that
 * order, because each step uses what the one before it set up. initData only creates a
 * CollectBooksAdapter and attaches it to the grid. The search, delete and fee-selector clicks all
 * go to onClick, whose switch has only a default branch, so those clicks have no effect.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.CollectBooksAdapter;
import com.umeng.analytics.MobclickAgent;

public class CollectBooksFragment extends SuperFrament {

    private View rootView;
    private EditText editSearch;
    private Button btnSearch;
    private GridView gridCollectBook;
    private LinearLayout layoutEdit;
    private LinearLayout btnSelectBorrowFee;
    private TextView textBorrowFee;
    private RadioButton radioBorrow;
    private RadioButton radioNotBorrow;
    private Button btnDelete;
    private CollectBooksAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and reuses the same view afterwards, so findView binds the same views
        // each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_collect_books, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        // No view id has its own case, so every click ends in the empty default branch.
        switch (v.getId()) {

            default: {

            }
            break;
        }
    }

    @Override
    public void findView() {
        editSearch = (EditText) rootView.findViewById(R.id.edit_search_key);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        gridCollectBook = (GridView) rootView.findViewById(R.id.grid_collect_books);
        layoutEdit = (LinearLayout) rootView.findViewById(R.id.layout_edit_coolect_books);
        radioBorrow = (RadioButton) rootView.findViewById(R.id.radio_borrow);
        radioNotBorrow = (RadioButton) rootView.findViewById(R.id.radio_not_borrow);
        btnSelectBorrowFee = (LinearLayout) rootView.findViewById(R.id.btn_collect_borrow_fee);
        textBorrowFee = (TextView) rootView.findViewById(R.id.text_collect_borrow_fee);
        btnDelete = (Button) rootView.findViewById(R.id.btn_coolect_book_delete);
    }

    @Override
    public void initData() {
        // The adapter is built from the activity alone and receives no book data here.
        adapter = new CollectBooksAdapter(getActivity());
        gridCollectBook.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        // All three views share this fragment as their click listener.
        btnSearch.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSelectBorrowFee.setOnClickListener(this);
        // These two listeners keep the radio buttons mutually exclusive. Checking one button
        // clears the other. Clearing an already unchecked button fires no
        // callback, so the listeners do not loop.
        radioBorrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    radioNotBorrow.setChecked(false);
            }
        });
        radioNotBorrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    radioBorrow.setChecked(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking. The name must match the one passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("CollectBooksFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CollectBooksFragment");
    }
}
