/*
 * Shows a list of nearby book friends through FindFriendsAdapter, with a location label and a
 * change-location button. onCreateView inflates the layout once and caches it. onActivityCreated
 * then runs findView, initData and setListener in that order, and the change-location button is
 * routed to onClick. Analytics page timing is paired across resume and pause.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.FindFriendsAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 发现:附近书友
 * 
 */
public class FindFriendsFragment extends SuperFrament {
	/** 列表 **/
	private ListView listFriends;
	private FindFriendsAdapter adapter;

	private TextView textLocation;
	private LinearLayout btnChangeLocation;

	
	
	/** Fragment加载部分 **/
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached view: inflated only on the first call for this instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_book_friends,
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
		switch (v.getId()) {
		

		default:
			break;
		}
	}

	@Override
	public void findView() {
		textLocation = (TextView) rootView.findViewById(R.id.text_find_location);
		btnChangeLocation = (LinearLayout) rootView
				.findViewById(R.id.btn_change_location);
		listFriends = (ListView) rootView
				.findViewById(R.id.list_book_friends);

	}

	@Override
	public void initData() {
		// The adapter receives only the activity here. This method passes it no list data.
		adapter = new FindFriendsAdapter(getActivity());
		listFriends.setAdapter(adapter);
	}

	

	@Override
	public void setListener() {

		btnChangeLocation.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindFriendsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFriendsFragment");
	}
}
