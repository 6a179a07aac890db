/*
 * Shows the balance transaction records as a paged pull-to-refresh list of 10 rows per page.
 * initData requests page 1; pull-down clears the rows and starts over, and pull-up asks for the
 * next page. Replies with handle 195 reach onApiReturn, which on success appends the items from
 * AppUtility.getMoneyDetailList() to moneyDetailList and sets whether pull-up stays available.
 * Both a thrown request and a failed reply reset pageNo from the number of rows already shown. A
 * result with request code 24 and RESULT_OK reloads every loaded row in one request.
 */
package com.renlavan.sdll.mylib.fragment;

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

public class RemainMoneyFragment extends SuperFrament {
	private View rootView;
	private PullToRefreshListView pullListView;
	private ProgressBar progress;
	private ApiHelper apiHelper;
	/**
	 * pageNo is 1-based and pageNum is the number of rows per page; their product is the number of
	 * rows expected after a run of full pages.
	 */
	private int pageNo = 1;
	private int pageNum = 10;
	/**
	 * Holds every row loaded so far; the adapter is always given this list.
	 */
	private List<MoneyDetail> moneyDetailList=new ArrayList<MoneyDetail>();
	private MoneyDetailAdapter adapter;

	@Override
	public void onClick(final View v) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_wallet_information, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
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
		apiHelper=new ApiHelper(this, getActivity(), progress);
		adapter=new MoneyDetailAdapter(getActivity());
		pullListView.getRefreshableView().setAdapter(adapter);
		requestRemainMoneyDetail(pageNo, pageNum);
	}

	@Override
	public void setListener() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo=1;
				// Clearing before the request makes page 1 replace the old rows instead of adding
				// to them.
				moneyDetailList.clear();
				requestRemainMoneyDetail(pageNo, pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				requestRemainMoneyDetail(pageNo, pageNum);
			}
		});
	}

	private void requestRemainMoneyDetail(int pageNo,int pageNum){
		try{
		apiHelper.requestMoneyDetail("balance", pageNo, pageNum);
		}catch(Exception e){
			e.printStackTrace();
			pullListView.onRefreshComplete();
			// For example, 25 rows at 10 per page gives pageNo 2, and 5 rows gives max(1, 0) = 1.
			this.pageNo=Math.max(1, moneyDetailList.size()/this.pageNum);
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		switch(handle){
		case 195:
			pullListView.onRefreshComplete();
			if(result==1){
				updateListBalanceDetail();
			}else{
				// On failure the adapter keeps showing moneyDetailList and pageNo matches the rows shown.
				pageNo=Math.max(1, moneyDetailList.size()/pageNum);
				adapter.setData(moneyDetailList);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	private void updateListBalanceDetail(){
		List<MoneyDetail> temp=AppUtility.getMoneyDetailList().getItems();
		if(temp!=null){
			moneyDetailList.addAll(temp);
		}
		adapter.setData(moneyDetailList);
		adapter.notifyDataSetChanged();
		// Pull-up stays enabled only while every page requested so far came back full.
		if(temp!=null&&moneyDetailList.size()==pageNo*pageNum){
			// For example, pageNo 3 with 30 rows keeps both directions; 27 rows leaves pull-down
			// only.
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 24:
			// RESULT_OK is a static constant of Activity, reached here through the instance.
			if (getActivity().RESULT_OK == resultCode) {
				// reload every page loaded so far in a single request
				moneyDetailList.clear();
				// For example, pageNo 3 sends page 1 with size 30; pageNo stays 3, so the
				// full-page check in updateListBalanceDetail still compares against 30.
				requestRemainMoneyDetail(1,pageNo*pageNum);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause for analytics page timing.
		MobclickAgent.onPageStart("RemainMoneyFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RemainMoneyFragment");
	}

}
