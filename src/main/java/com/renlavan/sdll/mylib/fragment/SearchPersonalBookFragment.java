/*
 * Shows a paged book search for a keyword taken from the fragment arguments, in one of two sort
 * orders picked by two toggle buttons. Each request goes through ApiHelper, and the reply comes
 * back in onApiReturn. updateUI then copies the page stored in AppUtility's shared find-book list
 * onto the end of tempList, which backs the adapter. The toggles and pull-down set pageIndex to 1
 * and clear both tempList and the shared list before requesting, while pull-up keeps tempList and
 * asks for the next page.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.adapter.FindBookAdapter;
import com.renlavan.sdll.mylib.data.FindBook;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonalBookFragment extends SuperFrament {
	private View rootView;
	private Button btnHot;
	private Button btnLastest;
	private PullToRefreshListView listBooks;
	private ProgressBar progress;
	private ListView list;
	private FindBookAdapter adapter;
	private ApiHelper apihelper;
	/**
	 * Holds every page fetched since the last reset; item clicks index into it, so it must stay in
	 * step with what the adapter shows.
	 */
	private List<FindBook> tempList = new ArrayList<FindBook>();
	/**
	 * Stays empty unless the fragment arguments carry a keywords entry.
	 */
	private String keywords = "";
	private int pageIndex = 1;
	private int pageCounts = 10;
	/**
	 * Sort selector sent with each request and passed to the adapter: 0 for the latest button, 1
	 * for the hot button.
	 */
	private int type = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so a recreated view returns the same tree instead
		// of inflating a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search_person_book,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: findView fills the views that initData and setListener use, and initData
		// creates the adapter and inner list that setListener wires up.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching sort restarts at page 1 and empties both lists, so results in the old order
		// are not mixed with the new.
		case R.id.btn_book_lastest:
			btnLastest
					.setBackgroundResource(R.drawable.bg_round_left_color_19c972_line_ffffff);
			btnLastest.setTextColor(getResources().getColor(R.color.white));
			btnHot.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_19c972);
			btnHot.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			type = 0;
			adapter.setFindType(type);
			pageIndex = 1;
			tempList.clear();
			AppUtility.getFindBookInfoList().getFindBooks().clear();
			requestSearchBooks();
			break;

		case R.id.btn_book_hot:
			btnHot.setBackgroundResource(R.drawable.bg_round_right_color_19c972);
			btnHot.setTextColor(getResources().getColor(R.color.white));
			btnLastest
					.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_19c972);
			btnLastest.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			type = 1;
			adapter.setFindType(type);
			pageIndex = 1;
			tempList.clear();
			AppUtility.getFindBookInfoList().getFindBooks().clear();
			requestSearchBooks();
			break;

		default:
			break;
		}
	}

	@Override
	public void findView() {
		btnHot = (Button) rootView.findViewById(R.id.btn_book_hot);
		btnLastest = (Button) rootView.findViewById(R.id.btn_book_lastest);
		listBooks = (PullToRefreshListView) rootView
				.findViewById(R.id.list_books);
		// BOTH allows pull-down for a fresh first page and pull-up for the next page.
		listBooks.setMode(PullToRefreshBase.Mode.BOTH);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("keywords")) {
			keywords = bundle.getString("keywords");
		}
		// ApiHelper is given this fragment, so its replies come back to onApiReturn.
		apihelper = new ApiHelper(this, getActivity(), progress);
		list = listBooks.getRefreshableView();
		adapter = new FindBookAdapter(getActivity());
		list.setAdapter(adapter);
		// The first page is requested as soon as the adapter is attached.
		requestSearchBooks();
	}

	@Override
	public void setListener() {
		btnHot.setOnClickListener(this);
		btnLastest.setOnClickListener(this);
		listBooks
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = 1;
						tempList.clear();
						AppUtility.getFindBookInfoList().getFindBooks()
								.clear();
						requestSearchBooks();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = pageIndex + 1;
						// The shared list is cleared but tempList is kept, so updateUI appends
						// only the new page; e.g. after two pages of 10, tempList holds 20 and
						// page 3 adds up to 10 more.
						AppUtility.getFindBookInfoList().getFindBooks()
								.clear();
						requestSearchBooks();
					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ShowBookDetailsActivity.class);
				// List positions are taken as one ahead of tempList indices: position 1 opens
				// tempList.get(0), so position 0 is treated as a row that is not a book.
				intent.putExtra(
						"bookid",
						String.valueOf(tempList.get(position - 1)
								.getBookid()));
				intent.putExtra("otherlibid",
						tempList.get(position - 1).getLibid());
				intent.putExtra("edit", false);
				getActivity().startActivity(intent);
			}

		});
	}
	private void requestSearchBooks(){
		// Any exception while building the request is printed and dropped, leaving the list as it
		// was.
		try {
			apihelper.requestSearchBooks(keywords, type, pageIndex, pageCounts);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// The refresh indicator is stopped for every handle, before the result is checked.
		listBooks.onRefreshComplete();
		switch (handle) {
		case 168:
			// Only result 1 updates the list; any other result shows the returned message.
			if (result == 1) {
				updateUI();
			} else {
				StringUtils.showMsg(getActivity(), message);
			}
			break;
		default:
			break;
		}
	}
	private void updateUI() {
		List<FindBook> bookLists = AppUtility.getFindBookInfoList()
				.getFindBooks();
		// A null shared list leaves tempList and the adapter unchanged.
		if (bookLists != null) {
			tempList.addAll(bookLists);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}
	}

}
