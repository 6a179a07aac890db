/*
 * Shows one book search as a paged pull-to-refresh list. initData reads the keyword, condition and
 * paging values from the fragment arguments and sends the first request. Pull-down starts again at
 * page 1 and pull-up moves to the next page. Results arrive through onApiReturn with handle 168,
 * and updateUI appends the items from AppUtility.getQueryBook() to tempList, which backs both the
 * adapter and item clicks. searchResult records whether the latest request was a first-page or
 * next-page load, which picks the empty-result message and the rollback on failure.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.SQLiteDBManager;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.adapter.SearchBookAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.listener.PageScrollListViewListener;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NormalSearchResultFragment extends SuperFrament {
	private View rootView;
	private PullToRefreshListView listSearch;
	private ProgressBar progressBar;
	private SearchBookAdapter adapter;
	private String keyword, condition;
	/**
	 * pageIndex is 1-based; both defaults can be replaced by the fragment arguments in initData.
	 */
	private int pageIndex = 1, pageCounts = 20;
	private ApiHelper apiHelper;
	private SQLiteDBManager dbManager;
	/**
	 * Set to 1 for a first-page load (initial or pull-down) and to 2 for a pull-up load.
	 */
	private int searchResult = 1;
	/**
	 * Accumulates every loaded page in order; the adapter and the item click handler both read
	 * this same list.
	 */
	private List<Book> tempList = new ArrayList<Book>();
	private PageScrollListViewListener pageScrollListener;
	private TextView tvPageInfo;

	public NormalSearchResultFragment() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a recreated view reuses the first inflation
		// instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run first because initData and setListener use the views it assigns.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		listSearch = (PullToRefreshListView) rootView.findViewById(R.id.list_search_book);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		tvPageInfo=(TextView) rootView.findViewById(R.id.text_page_info);
	}

	@Override
	public void onClick(final View v) {
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progressBar);
		dbManager = new SQLiteDBManager(getActivity());
		
		adapter = new SearchBookAdapter(getActivity());
		listSearch.setAdapter(adapter);
		final Bundle bundle = getArguments();
		this.keyword = bundle.getString("keyword");
		this.condition = bundle.getString("condition");
		// pageIndex is raised to at least 1, so an argument of 0 becomes 1; pageCounts is used
		// exactly as given.
		if (bundle.containsKey("pageIndex")) {
			pageIndex = bundle.getInt("pageIndex");
			if (pageIndex < 1) {
				pageIndex = 1;
			}
		}
		if (bundle.containsKey("pageCounts")) {
			pageCounts = bundle.getInt("pageCounts");
		}
		requestSearch(keyword, pageIndex, pageCounts, condition);
	}

	private void requestSearch(final String keywords, final int pageIndex, final int pageCounts,
			final String condition) {
		// An empty keyword sends no request and saves nothing; onRefreshComplete still stops any
		// running refresh indicator.
		if (keywords == null || "".equals(keywords)) {
			StringUtils.showMsg(getActivity(), "请输入查询关键字");
			listSearch.onRefreshComplete();
		} else {
			// The keyword is stored in search history before the request, so it is recorded even
			// if the request throws.
			dbManager.saveQueryString(keywords, null, 0);
			try {
				apiHelper.requestFullNormalSearch(keywords, pageIndex, pageCounts, "0");
			} catch (final Exception e) {
				StringUtils.showMsg(getActivity(), "查询失败，请重试");
				listSearch.onRefreshComplete();
				// Only a pull-up increment is undone, so a retry asks for the same page again; for
				// example, page 3 after a pull-up goes back to 2.
				if (searchResult == 2 && this.pageIndex > 1) {
					this.pageIndex--;
				}
			}
		}
	}

	@Override
	public void setListener() {
		listSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The old rows are cleared before the request, so page 1 replaces the list instead
				// of being appended to it.
				NormalSearchResultFragment.this.tempList.clear();
				adapter.notifyDataSetChanged();
				NormalSearchResultFragment.this.pageIndex = 1;
				searchResult = 1;
				requestSearch(keyword, pageIndex, pageCounts, condition);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				NormalSearchResultFragment.this.pageIndex++;
				searchResult = 2;
				requestSearch(keyword, pageIndex, pageCounts, condition);
			}
		});

		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Subtracting one means list position 1 maps to tempList index 0, so position 0 is
				// treated as a row before the data.
				AppUtility.setCurrentBook(NormalSearchResultFragment.this.tempList.get(position - 1));
				final Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("book", (Serializable) NormalSearchResultFragment.this.tempList.get(position - 1));
				startActivity(intent);
			}
		});
		
		
		// The scroll listener writes page information into tvPageInfo; updateUI later supplies it
		// with page size and totals.
		pageScrollListener=new PageScrollListViewListener(tvPageInfo);
		listSearch.setOnScrollListener(pageScrollListener);
	}

	@Override
	public void onApiReturn(final int handle, final int success, final String message) {
		super.onApiReturn(handle, success, message);
		// The refresh indicator is stopped for every handle before the switch runs.
		this.listSearch.onRefreshComplete();
		switch (handle) {
			case 168:
				// Codes 1 and 1002 both count as success; any other code shows "none found" on a
				// first load or "no more" on a pull-up.
				if (success != 1 && success != 1002) {
					if (searchResult == 1) {
						StringUtils.showMsg(getActivity(), "未查询到该类图书");
					} else {
						StringUtils.showMsg(getActivity(), "没有更多该类图书");
					}
				} else {
					updateUI();
				}
				break;
		}
	}

	private void updateUI() {
		// The results come from shared state in AppUtility, not from the callback arguments.
		final List<Book> temp = AppUtility.getQueryBook().getItems();
		if (temp == null || temp.size() == 0) {
			if (tempList.size() != 0) {
				StringUtils.showMsg(getActivity(), "没有更多该类图书");
			} else {
				StringUtils.showMsg(getActivity(), "未查询到该类图书");
			}
		} else {
			// A full page enables pull-up and a short page disables it; with pageCounts 20, 20
			// items give BOTH and 13 give PULL_FROM_START. An empty result leaves the mode
			// unchanged.
			if (temp.size() == pageCounts) {
				listSearch.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			tempList.addAll(temp);
			// The adapter receives the same accumulated list, so it shows every page loaded so
			// far.
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}
		/*计算分页，需要获取总记录书和总页数*/
		if(pageScrollListener!=null){
			pageScrollListener.setPageCounts(pageCounts);
			// 如果服务端返回总页数，则直接使用，否则：1.检查总记录数；2.总记录数除以每页记录数，得到总页数，如有余数再加一
			int totalPages = AppUtility.getQueryBook().getTotalPages();
			int totalCounts=AppUtility.getQueryBook().getTotalCounts();
			// The total is derived only when the server gives no page count; for example, 45
			// records at 20 per page gives 2 with a remainder of 5, so 3 pages.
			if(totalPages==0&&totalCounts>0){
				totalPages=totalCounts/pageCounts;
				if(totalCounts%pageCounts>0){
					totalPages+=1;
				}
			}
			pageScrollListener.setTotalCounts(totalCounts);
			pageScrollListener.setTotalPages(totalPages);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics times the visible period of this page.
		MobclickAgent.onPageStart("NormalSearchResultFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NormalSearchResultFragment");
	}
}
