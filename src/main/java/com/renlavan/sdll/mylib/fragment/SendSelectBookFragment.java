/*
 * Binds the screen for submitting books to send. It inflates the layout once, looks up the
 * location, address and date labels, the book grid and the submit button, and puts a
 * ReturnBooksAdapter on the grid. The submit button is routed to onClick, whose switch has only a
 * default branch, so clicks are ignored. Page visits are reported to Umeng analytics from onResume
 * to onPause.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.ReturnBooksAdapter;
import com.umeng.analytics.MobclickAgent;

public class SendSelectBookFragment extends SuperFrament
{

	private View rootView;
	private TextView textSendLocation, textAddress, textDate;
	private GridView gridBook;
	private LinearLayout btnSendSubmit;
	private ReturnBooksAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused if the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_send_return_book_submit, container,
					false);
		}

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run first, because initData and setListener use the views it finds.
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
		textSendLocation = (TextView) rootView
				.findViewById(R.id.text_send_location);
		textAddress = (TextView) rootView.findViewById(R.id.text_address);
		textDate = (TextView) rootView.findViewById(R.id.text_send_return_date);

		gridBook = (GridView) rootView.findViewById(R.id.grid_return_book);
		btnSendSubmit = (LinearLayout) rootView
				.findViewById(R.id.btn_send_book_submit);
	}

	@Override
	public void initData() {
		adapter = new ReturnBooksAdapter(getActivity());
		gridBook.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		// Clicks go to onClick; its switch has no case for this button, so they fall to default.
		btnSendSubmit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a page visit named after this fragment; onPause ends it under the same name, so
		// the two strings must match.
		MobclickAgent.onPageStart("SendSelectBookFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendSelectBookFragment");
	}

}
