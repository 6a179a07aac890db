/*
 * Shows the VIP offer page inside the send-or-return screen. The fragment inflates its layout once
 * and keeps it. After the activity is created, it binds the open-VIP button. Pressing that button
 * replaces the host's return_container with a new SendBookToHomeFragment.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renlavan.sdll.mylib.R;

public class OpenVipFragment extends SuperFrament {

	private Button btnOpenVip;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_open_send_return_book_vip, container,
					false);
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
		case R.id.btn_open_vip:
			// Works through the host activity's fragment manager, so it must run while the
			// fragment is attached. The new SendBookToHomeFragment is a separate instance from the
			// one the activity caches. The replace is not added to the back stack.
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			SendBookToHomeFragment sendBookToHomeFramgent = new SendBookToHomeFragment();
			fragmentTransaction.replace(R.id.return_container,
					sendBookToHomeFramgent);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;

		}
	}

	@Override
	public void findView() {
		btnOpenVip = (Button) rootView.findViewById(R.id.btn_open_vip);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListener() {
		// The fragment itself handles the click, through the onClick switch above.
		btnOpenVip.setOnClickListener(this);
	}

}
