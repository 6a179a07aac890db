/*
 * Shows books found in one of two modes chosen by two toggle buttons, and opens a book's detail
 * screen on tap. findType is sent with each query through ApiHelper, and replies come to
 * onApiReturn, which copies the book list held by AppUtility into tempList and feeds the adapter.
 * Before each new query both tempList and AppUtility's list are cleared, so rows from an earlier
 * mode or refresh are not shown again.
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

public class FindBookChilderFragment extends SuperFrament {
	private View rootView;
	private PullToRefreshListView listBooks;
	private Button btnHot, btnLastest;
	private FindBookAdapter adapter;
	/**
	 * Rows shown by the adapter; item clicks index into this list.
	 */
	private List<FindBook> tempList = new ArrayList<FindBook>();
	/**
	 * 0 after the latest button, 1 after the hot button; it starts at 0, so the first query from
	 * initData uses mode 0.
	 */
	private int findType;
	private ApiHelper apihelper;
	private ListView list;
	private ProgressBar progress;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_find_book_childer, container, false);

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
		// Swaps the two buttons' backgrounds and text colours so the tapped one looks selected,
		// then tells the adapter the mode and reloads from empty.
		case R.id.btn_book_lastest:
			btnLastest.setBackgroundResource(R.drawable.bg_round_left_color_19c972_line_ffffff);
			btnLastest.setTextColor(getResources().getColor(R.color.white));
			btnHot.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_19c972);
			btnHot.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			findType = 0;
			adapter.setFindType(findType);
			tempList.clear();
			// Both lists are cleared so the next reply starts the shown rows from nothing.
			AppUtility.getFindBookInfoList().getFindBooks().clear();
			requestBooks();
			break;
		case R.id.btn_book_hot:
			btnHot.setBackgroundResource(R.drawable.bg_round_right_color_19c972);
			btnHot.setTextColor(getResources().getColor(R.color.white));
			btnLastest.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_19c972);
			btnLastest.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			findType = 1;
			adapter.setFindType(findType);
			tempList.clear();
			AppUtility.getFindBookInfoList().getFindBooks().clear();
			requestBooks();
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		listBooks = (PullToRefreshListView) rootView.findViewById(R.id.list_books);
		btnHot = (Button) rootView.findViewById(R.id.btn_book_hot);
		btnLastest = (Button) rootView.findViewById(R.id.btn_book_lastest);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apihelper = new ApiHelper(this, getActivity(), progress);
		list = listBooks.getRefreshableView();
		adapter = new FindBookAdapter(getActivity());
		list.setAdapter(adapter);
		requestBooks();
	}

	@Override
	public void setListener() {
		btnHot.setOnClickListener(this);
		btnLastest.setOnClickListener(this);
		listBooks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down repeats the current mode's query from an empty list; pull-up has no
				// action.
				tempList.clear();
				AppUtility.getFindBookInfoList().getFindBooks().clear();
				requestBooks();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ShowBookDetailsActivity.class);
				// The ListView position is one ahead of the tempList index, so position 1 opens
				// tempList[0]; the book id is sent as a String and "edit" as false.
				intent.putExtra("bookid", String.valueOf(tempList.get(position - 1).getBookid()));
				intent.putExtra("otherlibid", tempList.get(position - 1).getLibid());
				intent.putExtra("edit", false);
				getActivity().startActivity(intent);
			}
		});
	}

	private void requestBooks() {
		try {
			apihelper.queryFindBooks(findType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int api, int result, String msg) {
		super.onApiReturn(api, result, msg);
		// The refresh indicator is stopped for every API reply, not only for 198.
		listBooks.onRefreshComplete();
		if (api == 198) {
			if (result == 1) {
				updateUI();
			} else {
				// On failure the message from the reply is shown and the current rows stay.
				StringUtils.showMsg(getActivity(), msg);
			}
		}
	}

	private void updateUI() {
		List<FindBook> bookLists = AppUtility.getFindBookInfoList().getFindBooks();
		// A null list leaves the adapter and its rows untouched.
		if (bookLists != null) {
			tempList.addAll(bookLists);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}
	}

	public int getFindType() {
		return findType;
	}
}
