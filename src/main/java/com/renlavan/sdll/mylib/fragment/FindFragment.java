/*
 * Runs the discovery page: a row of tab buttons above a child container, find_container, into
 * which a new child fragment is swapped on each tap. onCreateView inflates the layout once and
 * caches it. onActivityCreated then calls findView, initData and setListener in that order,
 * because the later two use the views the first one looks up. isMap decides whether the study tab
 * shows its map or its list, and onActivityResult passes request codes 35 and 17 on to the child
 * that owns them.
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

import com.renlavan.mylib.util.FeatureOptionUtils;
import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现页
 */
public class FindFragment extends SuperFrament {

	/*
	 * 声明组件类
	 */
	/** 搜索按钮 **/
	private ImageView btnSearch;
	/** 地图/列表菜单 **/
	private ImageView btnMapMenu;
	/** 寻书会跳转按钮 **/
	private SearchButton btnStudyList;
	/** 找朋友跳转按钮 **/
	private SearchButton btnFriends;
	private SearchButton btnBooks;
	/** 书单按钮 **/
	private SearchButton btnBookList;
	/**  二手书**/
	private SearchButton btnSaleBookList;

	/**
	 * Set to the default study child in initData and passed as the first argument of
	 * switchContent.
	 */
	private Fragment mContent;
	private FindStudyFragment studyFragment;
	private FindMapFragment mapFramgnet;
	private FindFriendsBookListFragment bookListFragment;
	private FindBooksFragment booksFragment;
	private FindSaleBookFragment saleBookFragment;
	/**
	 * True while the map child is shown. Each btn_menu_right tap flips it, and the study tab reads
	 * it to decide which child to rebuild.
	 */
	private boolean isMap = false;
	/**
	 * Set to true by initData. While it is true, every new map child gets the argument "type" =
	 * "studyList".
	 */
	private boolean isBookList = false;

	/** Fragment加载部分 **/
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view tree, so the layout is inflated at most once per fragment
		// instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find, container,
					false);

		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initData and setListener dereference the fields that findView assigns.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_right:
			// First tap (isMap false): a map child is shown and the icon becomes the list image.
			// Next tap: a new study list is shown and the icon returns to menu_location.
			if (!isMap) {
				/** 加载数据 **/
				mapFramgnet = new FindMapFragment();
				if (isBookList) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "studyList");
					mapFramgnet.setArguments(bundle);
				}
				/** 修改菜单按钮 **/
				btnMapMenu.setImageResource(R.drawable.list);
				btnBookList.setVisibility(View.GONE);
				switchContent(mContent, mapFramgnet);
			} else {
				/** 修改菜单按钮 **/
				btnMapMenu.setImageResource(R.drawable.menu_location);
				studyFragment = new FindStudyFragment();
				btnBookList.setVisibility(View.GONE);
				switchContent(mContent, studyFragment);
			}
			// Flips the mode after either branch has run, so the next tap does the opposite.
			isMap = isMap ? false : true;
			break;
		case R.id.btn_book_meet:// 寻书会tab
			// The study tab keeps the current map/list mode but always builds a fresh child
			// fragment.
			if (isMap) {
				/** 加载数据 **/
				mapFramgnet = new FindMapFragment();
				if (isBookList) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "studyList");
					mapFramgnet.setArguments(bundle);
				}
				switchContent(mContent, mapFramgnet);

			} else {

				studyFragment = new FindStudyFragment();
				switchContent(mContent, studyFragment);
			}
			// Resets every tab to the study-selected look before the map button is shown again.
			intiButton();
			btnMapMenu.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_books:// 图书
			booksFragment = new FindBooksFragment();
			// Draws the study tab as unselected and the books tab as selected. The map button is
			// hidden with INVISIBLE, so it still keeps its space in the layout.
			btnStudyList.initBtn(R.drawable.bg_round_left_color_19c972_line_ffffff, "   书房   ", R.color.white);
			btnBooks.initBtn(R.drawable.bg_round_right_color_ffffff, "   图书   ", R.color.color_19c972);
			switchContent(mContent, booksFragment);
			btnMapMenu.setVisibility(View.INVISIBLE);
			break;

		case R.id.btn_book_list:// 书单列表
			bookListFragment = new FindFriendsBookListFragment();
			intiButton();
			btnBookList.initBtn(R.color.color_19c972, "书单", R.color.white);
			switchContent(mContent, bookListFragment);
			btnMapMenu.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_sale_book:// 二手书
			saleBookFragment = new FindSaleBookFragment();
			intiButton();
			btnSaleBookList.initBtn(R.color.color_19c972, "二手书", R.color.white);
			switchContent(mContent, saleBookFragment);
			btnMapMenu.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces whatever child sits in find_container with the one given, so the previous tab's
	 * fragment is removed rather than hidden. The commit is queued and runs asynchronously.
	 */
	public void switchContent(Fragment from, Fragment to) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.find_container, to);
		transaction.commit();
	}

	@Override
	public void findView() {
		btnSearch = (ImageView) rootView.findViewById(R.id.btn_menu_left);
		btnFriends = (SearchButton) rootView
				.findViewById(R.id.btn_find_friends);
		btnStudyList = (SearchButton) rootView
				.findViewById(R.id.btn_book_meet);
		btnBooks = (SearchButton) rootView
				.findViewById(R.id.btn_books);
		btnBookList = (SearchButton) rootView
				.findViewById(R.id.btn_book_list);
		btnSaleBookList = (SearchButton) rootView
				.findViewById(R.id.btn_sale_book);
		btnMapMenu = (ImageView) rootView.findViewById(R.id.btn_menu_right);
		// The friends tab is always hidden. The second-hand tab appears only when
		// FeatureOptionUtils.SALE_BOOK is true.
		btnFriends.setVisibility(View.GONE);
		if (FeatureOptionUtils.SALE_BOOK) {
		
			btnSaleBookList.setVisibility(View.VISIBLE);
		
		} else {
			btnSaleBookList.setVisibility(View.GONE);
		
		}
		
	}

	@Override
	public void initData() {

		btnSearch.setVisibility(View.INVISIBLE);
		btnBookList.setVisibility(View.GONE);
		/** 加载寻书会 默认 **/
		studyFragment = new FindStudyFragment();
		mContent = studyFragment;
		isBookList = true;
		intiButton();
		// Shows the study list as the initial child. The map/list icon keeps its layout default,
		// which matches isMap being false.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// replace rather than add, because a restored child may already be in the container.
		transaction.replace(R.id.find_container, studyFragment).commit();
	}

	@Override
	public void setListener() {
		btnSearch.setOnClickListener(this);
		btnMapMenu.setOnClickListener(this);
		btnStudyList.setOnClickListener(this);
		btnBooks.setOnClickListener(this);
		btnBookList.setOnClickListener(this);
		btnSaleBookList.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes each result to the child fragment held in the field, if one exists. Code 17
		// matches the request code the book-list child uses when it opens its detail screen.
		switch (requestCode) {
		case 35:
			if (studyFragment != null) {
				studyFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 17:

			if (bookListFragment != null) {
				bookListFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the default tab look: study filled white with green text, books green with white
	 * text, and book list and second-hand transparent with grey text.
	 */
	private void intiButton() {
		btnStudyList.initBtn(R.drawable.bg_round_left_color_ffffff, "   书房   ",
				R.color.color_19c972);
		btnBooks.initBtn(R.drawable.bg_round_right_color_19c972_line_white,
				"   图书   ", R.color.white);
		btnBookList.initBtn(android.R.color.transparent, "书单", R.color.color_e2e2e2);
		btnSaleBookList.initBtn(android.R.color.transparent, "二手书", R.color.color_e2e2e2);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across resume and pause, so the analytics timing
		// covers only the time this page is visible.
		MobclickAgent.onPageStart("FindFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFragment");
	}
}
