/*
 * Shows the current user's favourite books in a pull-to-refresh list, loaded one page at a time.
 * onCreateView inflates the root view once and keeps it. onActivityCreated binds the views,
 * creates an ApiHelper that reports back to this fragment, and registers the refresh callbacks.
 * onResume and pull-down start again from page 1, and pull-up asks for the next page. Every reply
 * arrives in onApiReturn, which appends loaded pages to tempList or triggers a reload. tempList is
 * the list object that the adapter displays.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.MyFavAdapter;
import com.renlavan.sdll.mylib.data.PraiseView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookCollectionFragment extends SuperFrament implements
		MyFavAdapter.DeleteFavListener {

	private ImageView bgtnBack;
	private TextView textTitle;
	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView bookCollectionList;
	private MyFavAdapter adapter;
	private ProgressBar progress;
	private ApiHelper apihelper = null;

	private List<PraiseView> recbooks;
	/**
	 * Holds every page loaded since the last reset. It is cleared before each request for page 1,
	 * so that the first page replaces the old rows instead of being added after them.
	 */
	private List<PraiseView> tempList = new ArrayList<PraiseView>();
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void findView() {
		bgtnBack = (ImageView) rootView.findViewById(R.id.btn_menu_left);
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_book_collection);
		bookCollectionList = pullListView.getRefreshableView();
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		adapter = new MyFavAdapter(getActivity(), this);
		// The adapter is set on the pull-to-refresh wrapper, while bookCollectionList holds the
		// inner ListView.
		pullListView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// This fragment is passed as the callback for replies. apihelper must exist before the
		// first requestFav call, and the fragment lifecycle runs onActivityCreated before
		// onResume, which guarantees this.
		apihelper = new ApiHelper(this, getActivity(), progress);
	}

	@Override
	public void setListener() {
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
						// Moves the page number forward before the request. For example, after the
						// first page pageNo goes from 1 to 2, and the request sends "2" and "10".
						pageNo = pageNo + 1;
						requestFav(pageNo, pageSize);
					}
				});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again on later calls, so the widgets and the
		// adapter bound to it are kept as well.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_collection,
					container, false);
		}
		return rootView;
	}

	@Override
	public void deleteFav(PraiseView bookList, int pos) {
		String bookid = String.valueOf(bookList.getBookid());
		String userid = AppUtility.user.getUserId();
		String shelfid = "";
		try {
			apihelper.requestFavPraise(bookid, userid, 4, 0, shelfid);// 删除收藏
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNo = 1;
		tempList.clear();
		requestFav(1, 10);
	}

	/**
	 * When no user is logged in, nothing is sent. "1" picks the list type; ShelfCollectionFragment
	 * asks for "2".
	 */
	private void requestFav(int pageNo, int pageNum) {
		if (AppUtility.user != null) {
			try {
				apihelper.requestPraiseList("1", String.valueOf(pageNo),
						String.valueOf(pageNum));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		// Called for every reply, whatever the handle or result, so the refresh indicator stops.
		pullListView.onRefreshComplete();
		if (handle == 172 && success == 1) {
			updateUI();
		}
		// After a success on handle 169, the loaded rows are dropped and page 1 is requested
		// again.
		if (handle == 169 && success == 1) {
			tempList.clear();
			requestFav(1, 10);
		}
	}

	/**
	 * Reads the page that was just loaded from AppUtility. A full page re-enables pull-up loading.
	 * For example, 10 items turn on BOTH, while 7 items leave only pull-down, which ends paging. A
	 * null list leaves everything unchanged.
	 */
	private void updateUI() {
		recbooks = AppUtility.getBookCollection().getBookLists();
		if (recbooks != null) {
			if (recbooks.size() == pageSize) {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			return;
		}
		// The page is added after the ones already loaded. The adapter is given the same tempList
		// object and then redrawn.
		tempList.addAll(recbooks);
		adapter.setData(tempList);
		adapter.notifyDataSetChanged();
	}

}
