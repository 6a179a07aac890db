/*
 * Shows the user's home-pickup orders in a list. When the activity is created, findView, initData
 * and setListener run in that order. initData builds the adapter and requests the orders through
 * ApiHelper. The reply under handle 213 then fills the list from the orders cached in AppUtility.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.ReturnBookHomeOrderAdapter;
import com.renlavan.sdll.mylib.data.ReturnBookHomeOrder;
import com.renlavan.sdll.mylib.fragment.SuperFrament;

import java.util.List;

import org.json.JSONException;

/**
 * 上门取书订单列表
 *
 */
public class ReturnBookHomeOrderFragment extends SuperFrament {
	private View rootView;
	private ProgressBar progress;
	private ListView listView;
	private ApiHelper apiHelper = null;
	
	private ReturnBookHomeOrderAdapter returnBookHomeAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept, so creating the view again returns the same one instead of
		// inflating a new one.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_send_book_home, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView reads from rootView, which onCreateView has set by this point.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		listView = (ListView) rootView.findViewById(R.id.list);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		returnBookHomeAdapter = new ReturnBookHomeOrderAdapter(getActivity());
		listView.setAdapter(returnBookHomeAdapter);
		apiRefresh();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {

	}
	
	public void apiRefresh(){
		try {
			apiHelper.getReturnBookHomeOrders();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int resullt, String message) {
		super.onApiReturn(handle, resullt, message);
		switch (handle) {
			case 213://取书订单
				if(resullt == 1){
					refreshView();
				}
				break;
		}
	}
	/**
	 * 刷新页面
	 */
	private void refreshView(){
		List<ReturnBookHomeOrder> items = AppUtility.getReturnBookHomeOrders().getItems();
		// An empty reply only shows a toast; the adapter keeps whatever it held before.
		if(items.size() == 0){
			Toast.makeText(getActivity(), "当前没有上门取书图书", Toast.LENGTH_SHORT).show();
		}else{
			returnBookHomeAdapter.setData(items);
			returnBookHomeAdapter.notifyDataSetChanged();
		}
	}
}
