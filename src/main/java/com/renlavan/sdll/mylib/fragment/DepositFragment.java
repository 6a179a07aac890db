/*
 * Shows a paged list of deposit money records in a pull-to-refresh list. onActivityCreated wires
 * the view, creates ApiHelper and the adapter, and asks for page 1. Replies arrive through
 * onApiReturn, which appends the page held by AppUtility to moneyDetailList and decides whether
 * pull-up paging stays on. pageNo, pageNum and moneyDetailList are shared state: pull-down resets
 * to page 1 and clears the list, pull-up advances pageNo, and a result with request code 25
 * reloads every row seen so far in one request.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.MoneyDetailAdapter;
import com.renlavan.sdll.mylib.data.MoneyDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 押金流水
 */
public class DepositFragment extends SuperFrament {

    private View rootView;
    private ApiHelper apiHelper;
    private PullToRefreshListView pullListView;
    private MoneyDetailAdapter adapter;
    private ProgressBar progress;
    /**
     * pageNo is 1-based and counts the pages loaded since the last reset; pageNum is the row count
     * per page.
     */
    private int pageNo = 1;
    private int pageNum = 10;
    /**
     * Holds every page fetched since the last reset; the adapter is handed this same list on each
     * update.
     */
    private List<MoneyDetail> moneyDetailList = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and returned again if the view is recreated, so field
        // references found in findView stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wallet_information, container, false);
        }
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
    public void findView() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.list_wallet_info);
    }

    @Override
    public void initData() {
        apiHelper = new ApiHelper(this, getActivity(), progress);
        adapter = new MoneyDetailAdapter(getActivity());
        pullListView.getRefreshableView().setAdapter(adapter);
        requestRemainMoneyDetail(pageNo, pageNum);
    }


    @Override
    public void setListener() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first means the reply appended in updateListBalanceDetail starts a
                // fresh list rather than adding page 1 twice.
                pageNo = 1;
                moneyDetailList.clear();
                requestRemainMoneyDetail(pageNo, pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is advanced before the reply arrives, and updateListBalanceDetail
                // compares the total size against this new value.
                pageNo++;
                requestRemainMoneyDetail(pageNo, pageNum);
            }
        });
    }

    private void requestRemainMoneyDetail(int pageNo, int pageNum) {
        try {
            // Any exception is only printed, so the list and paging mode stay as they were.
            apiHelper.requestMoneyDetail("deposit", pageNo, pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onApiReturn(int api, int result, String msg) {
        super.onApiReturn(api, result, msg);

        // Only API 195 is handled here; the refresh spinner is stopped whether the call succeeded
        // or failed.
        if (api == 195) {
            pullListView.onRefreshComplete();
            if (result == 1) {
                updateListBalanceDetail();
            } else {
                // On failure the adapter is given null, while moneyDetailList keeps its rows for
                // the next append.
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void updateListBalanceDetail() {
        // A null item list adds nothing, but the adapter is still refreshed and the mode falls to
        // pull-down only.
        List<MoneyDetail> temp = AppUtility.getMoneyDetailList().getItems();
        if (temp != null) {
            moneyDetailList.addAll(temp);
        }
        adapter.setData(moneyDetailList);
        adapter.notifyDataSetChanged();
        // A full reply (pageNo * pageNum rows in total, 10 per page) may have more after it, so
        // pull-up stays enabled. A short or null page leaves only pull-down.
        if (temp != null && moneyDetailList.size() == pageNo * pageNum) {
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 25:
                if (Activity.RESULT_OK == resultCode) {
                    moneyDetailList.clear();
                    // Reloads everything already seen as one big page, e.g. after 3 pages of 10 it
                    // asks for page 1 with 30 rows, so the size check against pageNo * pageNum
                    // (30) still matches; pageNo itself is left unchanged.
                    requestRemainMoneyDetail(1, pageNo * pageNum);
                }
                break;
            default:
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so Umeng analytics times this page while it is visible.
        MobclickAgent.onPageStart("DepositFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DepositFragment");
    }
}
