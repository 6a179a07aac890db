/*
 * Shows home-delivery orders in status 2, 20 per page, sharing the paging pattern of the other
 * order tabs and offering no row actions. initData requests page 1; pull-down starts over from
 * page 1 with an empty tempList, and pull-up requests the following page. A successful handle-213
 * reply adds the page from AppUtility's shared order list to tempList, which then backs the
 * adapter.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SendBookHomeOrdersAdapter;
import com.renlavan.sdll.mylib.data.SendBookHomeOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SendBookHomeOrderPayDoneFragment extends SuperFrament implements SendBookHomeOrdersAdapter.OrderListener {
	private View rootView;
	private PullToRefreshListView pullListView;
	private ProgressBar progress;
	private final int pageNum = 20;
	private final int status = 2;// 2：待打包
	private SendBookHomeOrdersAdapter sendBookHomeAdapter;
	private List<SendBookHomeOrder> tempList = new ArrayList<SendBookHomeOrder>();
	private ApiHelper apiHelper = null;
	private int pageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so a recreated view returns the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_send_book_home,
					container, false);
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
	public void onClick(View v) {
		
	}

	@Override
	public void findView() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_send_book_home);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);		
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		sendBookHomeAdapter = new SendBookHomeOrdersAdapter(getActivity(), this);
		pullListView.setAdapter(sendBookHomeAdapter);
		// Begins from an empty list at page 1 whenever the activity is created.
		tempList.clear();
		pageNo = 1;
		apiRefresh();		
	}

	@Override
	public void setListener() {
		pullListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				tempList.clear();
				pageNo = 1;
				apiRefresh();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; a failed 213 reply lowers it back.
				pageNo++;
				apiRefresh();

			}
		});	
	}

	@Override
	public void onCancelOrder(String itemid) {
		
		
	}

	@Override
	public void onPayOrder(SendBookHomeOrder order) {
			
		
	}
	
	public void apiRefresh() {
		try {
			apiHelper.getSendHomeBookOrders(pageNo, pageNum, status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int resullt, String message) {
		super.onApiReturn(handle, resullt, message);
		switch (handle) {
		case 213:
			// The indicator stops before the result check; a failure on page 2 or later steps
			// pageNo back by one so the next pull-up asks for the same page again.
			pullListView.onRefreshComplete();
			if (resullt == 1) {	
				refreshView();
			} else if (pageNo > 1) {
				pageNo--;
			}
			break;
		

		default:
			break;
		}
		
	}

	private void refreshView() {
		List<SendBookHomeOrder> orders = AppUtility.getSendBookHomeOrders()
				.getItems();
		// A page of exactly 20 keeps pull-up on; any smaller count, e.g. 12, is taken as the last
		// page and leaves only pull-down.
		if (orders.size() == 20) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Appended after the mode is chosen, so the mode depends on this page alone, not on the
		// running total.
		tempList.addAll(orders);
		// Both branches give the same list to the adapter; the empty branch also shows a notice
		// that there are no orders.
		if (tempList.size() == 0) {
			sendBookHomeAdapter.setData(tempList);
			sendBookHomeAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "当前没有待打包送书上门订单",
					Toast.LENGTH_SHORT).show();
		} else {
			sendBookHomeAdapter.setData(tempList);
			sendBookHomeAdapter.notifyDataSetChanged();
		}
		
	}
}
