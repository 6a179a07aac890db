/*
 * Shows the current user's favourite book lists in a pull-to-refresh list, loaded one page at a
 * time. It works like BookCollectionFragment, but asks for list type "2" and reads its results
 * from AppUtility.getBookListCollection(). The root view is inflated once and kept.
 * onActivityCreated binds views, creates the ApiHelper and adapter, then registers the item-click
 * and refresh callbacks. Tapping a row opens MyListDetailActivity for that list. onApiReturn
 * appends loaded pages to tempList or reloads after a success on handle 169.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.adapter.BookListCollectionAdapter;
import com.renlavan.sdll.mylib.data.MyStudyBookList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShelfCollectionFragment extends SuperFrament implements
		BookListCollectionAdapter.DeleteFavListener {

	private ImageView bgtnBack;
	private TextView textTitle;
	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView shelfCollectionList;
	private BookListCollectionAdapter adapter;
	private List<MyStudyBookList> bookLists;
	private ApiHelper apihelper=null;
	private ProgressBar progress;

	/**
	 * The item-click handler reads the tapped entry from here. For that reason the adapter's data
	 * and tempList must stay the same object, and updateUI keeps them that way.
	 */
	private List<MyStudyBookList> tempList = new ArrayList<MyStudyBookList>();
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void findView() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_book_collection);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apihelper = new ApiHelper(this, getActivity(), progress);
		// Unlike the book fragment, the adapter is set on the inner ListView, which is taken from
		// the wrapper.
		shelfCollectionList = pullListView.getRefreshableView();
		adapter = new BookListCollectionAdapter(getActivity(), this);
		shelfCollectionList.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		 shelfCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view,
		 int position, long id) {
		 Intent intent =new Intent(getActivity(),MyListDetailActivity.class);
		 // the list view has a header row, so positions start at 1
		 intent.putExtra("bookList", (Serializable)tempList.get(position-1));
		 // The detail activity receives the string "findBookList" under the key "type".
		 intent.putExtra("type","findBookList");
		 startActivity(intent);
		 }
		 });

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNo = 1;
						tempList.clear();
						requestFav(pageNo, pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raises the page number before the request. For example, after two full
						// pages pageNo becomes 3, and the request sends "3" and "10".
						pageNo = pageNo + 1;
						requestFav(pageNo, pageSize);
					}
				});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shelf_collection,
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

	/**
	 * When no user is logged in, nothing is sent and the list is left as it is.
	 */
	private void requestFav(int pageNo, int pageNum) {
		if (AppUtility.user != null) {
			try {
				apihelper.requestPraiseList("2", String.valueOf(pageNo),
						String.valueOf(pageNum));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void deleteFav(MyStudyBookList mystudybookList, int pos) {
		String shelfid = String.valueOf(mystudybookList.getShelfid());
		String userid = AppUtility.user.getUserId();
		String bookid = "";
		try {
			apihelper.requestFavPraise(bookid, userid, 3, 0, shelfid);// 删除收藏
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		// Stops the refresh indicator on every reply, whatever the handle or the result.
		pullListView.onRefreshComplete();
		if (handle == 172 && success == 1) {
			updateUI();
		}
		
		if (handle == 169 && success == 1) {
			// Resets the page number as well as the rows, so that a later pull-up asks for page 2
			// again.
			pageNo = 1;
			tempList.clear();
			requestFav(1, 10);
		}
	}

	/**
	 * A page of exactly pageSize entries turns on both pull directions. For example, 10 entries
	 * turn on BOTH, while 4 entries leave only pull-down. A null result returns early, leaving the
	 * list and mode as they were.
	 */
	private void updateUI() {
		bookLists = AppUtility.getBookListCollection().getBookLists();
		if (bookLists != null) {
			if (bookLists.size() == pageSize) {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			return;
		}
		tempList.addAll(bookLists);
		adapter.setData(tempList);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment becomes visible, it starts again from page 1 with an empty list.
		// This needs initData to have already created apihelper.
		pageNo = 1;
		tempList.clear();
		requestFav(1, 10);
	}

}
