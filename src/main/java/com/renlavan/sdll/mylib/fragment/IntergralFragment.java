/*
 * Shows a paged list of points records. initData asks for page 1, pulling down starts again at
 * page 1, and pulling up asks for the next page. Each reply to API 194 comes back in onApiReturn,
 * which appends the page held by AppUtility to integralDetailList and hands the list to the
 * adapter. pageNo, integralDetailList and requestedNum are shared by the requests and the replies,
 * so each reply is judged against the size last asked for. findView, initData and setListener must
 * run in that order, after rootView is inflated.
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
 * 积分明细: the reader's points records (handle 194), ten a page, in MyIntegralActivity.
 */
public class IntergralFragment extends SuperFrament {

	/**
	 * Inflated once and kept, so a recreated fragment view reuses the same layout and its list.
	 */
	private View rootView;
	private ApiHelper apiHelper;
	private PullToRefreshListView pullListView;
	private MoneyDetailAdapter adapter;
	private ProgressBar progress;
	/**
	 * Page last asked for, counted from 1; pulling up raises it before the request, and a failed
	 * reply while rows are shown lowers it again.
	 */
	private int pageNo = 1;
	private int pageNum = 10;
	/**
	 * Row count of the last request; a reply of exactly this many rows counts as a full page.
	 */
	private int requestedNum = 10;
	private List<MoneyDetail> integralDetailList = new ArrayList<MoneyDetail>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		requestIntegralDetail(pageNo, pageNum);
	}

	@Override
	public void setListener() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				// Cleared before the request so that the reply for page 1 replaces the rows
				// instead of adding to them.
				integralDetailList.clear();
				requestIntegralDetail(pageNo, pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				requestIntegralDetail(pageNo, pageNum);
			}
		});
	}

	private void requestIntegralDetail(int pageNo, int pageNum) {
		// Without a user in AppUtility, no request is sent.
		if (AppUtility.user == null) {
			return;
		}
		requestedNum = pageNum;
		try {
			apiHelper.requestIntegralDetail(pageNo, pageNum);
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
		if (api == 194) {
			pullListView.onRefreshComplete();
			if (result == 1) {
				updateListIntegralDetail();
			} else if (!integralDetailList.isEmpty()) {
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// with no rows at all, the next branch empties the list on screen.
				pageNo--;
			} else {
				adapter.setData(null);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void updateListIntegralDetail() {
		List<MoneyDetail> temp = AppUtility.getIntegralDetailList().getItems();
		integralDetailList.addAll(temp);
		adapter.setData(integralDetailList);
		adapter.notifyDataSetChanged();
		// A full page may have more after it.
		if (temp != null && temp.size() == requestedNum) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 23: the points were recharged; everything loaded so far is read again in one page.
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			integralDetailList.clear();
			// For example, after three pages this asks once for 30 rows from page 1, and pageNo
			// stays 3, so the next pull-up asks for page 4 of 10 rows.
			requestIntegralDetail(1, pageNo * pageNum);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IntergralFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntergralFragment");
	}
}
