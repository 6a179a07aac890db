/*
 * Shows the list of book categories and opens BookTypeListActivity for the tapped one. initData
 * wires an empty BookTypeAdapter to the ListView and calls requestData. requestData uses the
 * categories already held by AppUtility when they are marked checked, and otherwise asks ApiHelper
 * to fetch them. On a successful API return, refreshView copies the items into recbooks and the
 * adapter, and item clicks index recbooks by position.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookTypeListActivity;
import com.renlavan.sdll.mylib.adapter.BookTypeAdapter;
import com.renlavan.sdll.mylib.data.MyCategories;
import com.renlavan.sdll.mylib.data.Preferences;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class BookTypeFragment extends SuperFrament {
	private View rootView;
	private ListView listBookType;
	private ProgressBar progress;
	
	/**
	 * Filled by refreshView and null until then; it is the same list the adapter shows, so click
	 * positions match.
	 */
	private List<Preferences> recbooks;
	private BookTypeAdapter adapter;
	private ApiHelper apihelper = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_type,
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
		case R.id.btn_menu_left:
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			break;
		}
	}

	@Override
	public void findView() {
		initActionBar(rootView);
		listBookType = (ListView) rootView.findViewById(R.id.list_book_type);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		textTitle.setText("图书分类");
		apihelper  = new ApiHelper(this,getActivity(),progress);
		adapter = new BookTypeAdapter(getActivity());
		listBookType.setAdapter(adapter);
		
		//获取图书分类信息
		requestData();
	}

	private void requestData() {
		// AppUtility.getCategories() must not return null here, since isChecked is called on it
		// directly.
		MyCategories category = AppUtility.getCategories();
		// A checked category set is shown at once, without a network request.
		if (category.isChecked()) {
			refreshView();
		} else {
			try {
				apihelper.startObtainCategory();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void refreshView() {
		recbooks=AppUtility.getCategories().getItems();
		adapter.setData(recbooks);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setListener() {
		btnBack.setOnClickListener(this);
		listBookType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						BookTypeListActivity.class);
				// The tapped Preferences item is passed as the "type" extra.
				intent.putExtra("type", (Serializable) recbooks.get(position));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// Any successful return refreshes the list whatever the handle, and a failure leaves it
		// unchanged.
		if (success == 1) {
			refreshView();
		}

	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("BookTypeFragment"); 
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("BookTypeFragment");
	}
}
