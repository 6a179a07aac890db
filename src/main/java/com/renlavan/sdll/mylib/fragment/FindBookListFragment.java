/*
 * Hosts a child area that toggles between a book-list fragment and a map fragment from the
 * right-hand menu button. initData shows only the 书单 button and adds a FindFriendsBookListFragment
 * as mContent; onClick flips isMap and calls switchContent, which hides the current child and
 * either adds or shows the next. The book-list fragment is reused across toggles, while a new map
 * fragment is made each time the map is chosen. Results with request code 17 are passed on to the
 * book-list fragment.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

public class FindBookListFragment extends SuperFrament {
	private View rootView;
	private SearchButton btnBookMeet, btnFriends, btnBookList;
	private ImageView btnSearch, btnMapMenu;
	private FindFriendsBookListFragment bookListFragment;
	private FindMapFragment mapFramgnet;
	/**
	 * The child currently visible in find_container; switchContent keeps it up to date.
	 */
	private Fragment mContent;
	/**
	 * isBookList is set true in initData and never cleared here, so each new map fragment gets
	 * type "bookList".
	 */
	private boolean isMap = false, isBookList = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_find, container, false);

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
		case R.id.btn_menu_right:
			if (!isMap) {
				// A fresh map fragment is not yet added, so switchContent takes its add branch
				// instead of showing an older one.
				mapFramgnet = new FindMapFragment();
				if (isBookList) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "bookList");
					mapFramgnet.setArguments(bundle);
				}
				// The icon shows where the next tap leads: the list icon while the map is on
				// screen, the location icon while the list is.
				btnMapMenu.setImageResource(R.drawable.list);
				switchContent(mContent, mapFramgnet);
			} else {
				btnMapMenu.setImageResource(R.drawable.menu_location);
				if (bookListFragment == null) {
					bookListFragment = new FindFriendsBookListFragment();
				}
				switchContent(mContent, bookListFragment);
			}
			isMap = !isMap;
			break;
		default:
			break;
		}
	}

	public void switchContent(Fragment from, Fragment to) {
		// A switch to the fragment already shown does nothing; hidden fragments stay added, so
		// going back to the book list only shows it again.
		if (mContent != to) {
			mContent = to;
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from); // 隐藏当前的fragment
				transaction.add(R.id.find_container, to); // 添加to
				transaction.commit(); // 提交
			} else {
				transaction.hide(from); // 隐藏当前的fragment
				transaction.show(to); // 显示to
				transaction.commit(); // 提交
			}
		}
	}

	@Override
	public void findView() {
		btnSearch = (ImageView) rootView.findViewById(R.id.btn_menu_left);
		btnFriends = (SearchButton) rootView.findViewById(R.id.btn_find_friends);
		btnBookMeet = (SearchButton) rootView.findViewById(R.id.btn_book_meet);
		btnBookList = (SearchButton) rootView.findViewById(R.id.btn_book_list);
		btnMapMenu = (ImageView) rootView.findViewById(R.id.btn_menu_right);
	}

	@Override
	public void initData() {
		intiButton();
		// The search button is invisible yet still gets a click listener; onClick has no case for
		// its id.
		btnSearch.setVisibility(View.INVISIBLE);
		btnBookList.initBtn(android.R.color.white, "书单", R.color.white);
		btnBookMeet.setVisibility(View.GONE);
		btnFriends.setVisibility(View.GONE);
		bookListFragment = new FindFriendsBookListFragment();
		mContent = bookListFragment;
		isBookList = true;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.find_container, bookListFragment).commit();
	}

	/**
	 * Sets transparent, grey-text defaults for all three buttons; initData then restyles 书单 in
	 * white.
	 */
	private void intiButton() {
		btnFriends.initBtn(android.R.color.transparent, "书友", R.color.color_e2e2e2);
		btnBookMeet.initBtn(android.R.color.transparent, "读书会", R.color.color_e2e2e2);
		btnBookList.initBtn(android.R.color.transparent, "书单", R.color.color_e2e2e2);
	}

	@Override
	public void setListener() {
		btnSearch.setOnClickListener(this);
		btnMapMenu.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 17:
			if (bookListFragment != null) {
				// The child fragment's result is forwarded by hand for request code 17 only.
				bookListFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindBookListFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindBookListFragment");
	}
}
