/*
 * Shows home-delivery book orders requested with status 3 in a read-only pull-to-refresh list.
 * onActivityCreated binds the views, loads page 1 and installs the refresh listener. Pull-down
 * reloads page 1, pull-up requests the next page, and handle 213 in onApiReturn appends the
 * returned page to tempList and updates the adapter. Neither order callback does anything here, so
 * orders can't be cancelled or paid from this list.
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

public class SendBookHomeOrderReceiveUndoneFragment extends SuperFrament implements SendBookHomeOrdersAdapter.OrderListener
{
	private View rootView;
	private PullToRefreshListView pullListView;
	private ProgressBar progress;

	private final int pageNum = 20;
	private int pageNo = 1;
	/**
	 * Status filter sent with each list request; the pay-pending fragment uses 1.
	 */
	private final int status = 3;
	/**
	 * Accumulates every page loaded since the last reload from page 1.
	 */
	private List<SendBookHomeOrder> tempList = new ArrayList<SendBookHomeOrder>();
	private SendBookHomeOrdersAdapter sendBookHomeAdapter;
	private ApiHelper apiHelper = null;

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_send_book_home, container, false);
		}

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView()
	{
		pullListView = (PullToRefreshListView)rootView.findViewById(R.id.list_send_book_home);
		progress = (ProgressBar)rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData()
	{
		apiHelper = new ApiHelper(this, getActivity(), progress);
		sendBookHomeAdapter = new SendBookHomeOrdersAdapter(getActivity(), this);
		pullListView.setAdapter(sendBookHomeAdapter);
		// Initial load: clears the list and starts at page 1, the same as a pull-down.
		tempList.clear();
		pageNo = 1;
		apiRefresh();
	}

	@Override
	public void setListener()
	{
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				tempList.clear();
				pageNo = 1;
				apiRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Advances before the request; a failed response with pageNo above 1 steps it
				// back.
				pageNo++;
				apiRefresh();
			}
		});
	}

	/**
	 * Empty bodies: this list ignores cancel and pay callbacks from the adapter.
	 */
	@Override
	public void onCancelOrder(final String itemid)
	{

	}

	@Override
	public void onPayOrder(SendBookHomeOrder order)
	{

	}

	public void apiRefresh()
	{
		try
		{
			apiHelper.getSendHomeBookOrders(pageNo, pageNum, status);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onApiReturn(int handle, int resullt, final String message)
	{
		// Lets the base class handle session-out codes 100 and 110 first.
		super.onApiReturn(handle, resullt, message);
		// 213: order list loaded
		if(handle == 213)
		{
			pullListView.onRefreshComplete();
			if(resullt == 1)
			{
				refreshView();
			}
			else if(pageNo > 1)
			{
				pageNo--;
			}
		}
	}

	private void refreshView()
	{
		List<SendBookHomeOrder> orders = AppUtility.getSendBookHomeOrders().getItems();
		// Pull-up is enabled only when exactly 20 orders came back; e.g. 20 gives BOTH and 19
		// gives pull-down only.
		if(orders.size() == pageNum)
		{
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else
		{
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		tempList.addAll(orders);
		// The toast shows only when the whole list is empty.
		if(tempList.size() == 0)
		{
			Toast.makeText(getActivity(), "当前没有待收货送书上门订单", Toast.LENGTH_SHORT).show();
		}
		sendBookHomeAdapter.setData(tempList);
		sendBookHomeAdapter.notifyDataSetChanged();

	}

}
