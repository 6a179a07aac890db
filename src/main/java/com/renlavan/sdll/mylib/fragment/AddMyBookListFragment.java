/*
 * Shows the add-my-book-list screen. onCreateView inflates the layout once and caches it in
 * rootView. onActivityCreated then binds the views, sets the title and right-button icon, and
 * registers this fragment as the click listener for three views. onResume and onPause bracket the
 * page for Umeng analytics.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *
 * 添加我的书单
 */
public class AddMyBookListFragment extends SuperFrament {

	private View rootView = null;
	private LinearLayout btnAddBookListImage = null;
	private ImageView imageBookList = null;
	private LinearLayout btnAdBookListName = null;
	private TextView textBookListName = null;
	private GridView gridAddBookList = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A recreated view reuses the layout already inflated and its widget state instead of
		// inflating a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_add_my_book_list, container,
					false);	
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: setListener registers on the fields that findView assigns, so calling it
		// first would hit null views.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		// No case matches any id, so clicks on the back button and both rows registered in
		// setListener fall to default and change nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void findView() {
		initActionBar(rootView);
		btnAddBookListImage = (LinearLayout) rootView.findViewById(R.id.btn_add_my_book_list_image);
		imageBookList = (ImageView) rootView.findViewById(R.id.image_add_my_book_list);
		btnAdBookListName = (LinearLayout) rootView.findViewById(R.id.btn_add_my_book_list_name);
		textBookListName = (TextView) rootView.findViewById(R.id.text_add_book_list_name);
		gridAddBookList = (GridView) rootView.findViewById(R.id.grid_add_my_book_list);
	
	}

	@Override
	public void initData() {
		btnRight.setImageResource(R.drawable.icon_success);
		textTitle.setText("添加我的书单");
	}

	@Override
	public void setListener() {
		btnBack.setOnClickListener(this);
		btnAddBookListImage.setOnClickListener(this);
		btnAdBookListName.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		 // Paired with onPageEnd under the same name in onPause, so Umeng measures time spent on
		 // this page.
		 MobclickAgent.onPageStart("AddMyBookListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddMyBookListFragment");
	}
}
