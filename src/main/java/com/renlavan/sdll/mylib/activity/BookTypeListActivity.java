/*
 * Shows a paged, pull-to-refresh list of books for one library class number, and opens a book's
 * detail screen when one is tapped. init reads the class, starting page, page size and title from
 * the launching intent, wires the views and sends the first request. requestCategory posts the
 * class number and page to the server, and jsonCallback passes a successful reply to parseData,
 * which adds the books to bestbooks and the shared query-book store and updates the paging
 * counters. Pull-down resets those counters and reloads page zero; pull-up asks for the next page
 * until the loaded count reaches the server's total.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.BookRecommendationAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.Preferences;
import com.renlavan.sdll.mylib.listener.PageScrollListViewListener;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 图书推荐类型列表界面
 */
public class BookTypeListActivity extends MyActivity implements
		View.OnClickListener {
	private ImageView bgtnBack;
	private TextView textTitle;
	/**
	 * @desc 目标推荐列表对应的类型
	 */
	private Preferences preferences;

	private ProgressBar progress;
	private PullToRefreshListView pullListView;
	private ListView recommentList;

	/**
	 * Server-reported total, taken from the reply's "count"; while it is zero, pull-up stops at
	 * once.
	 */
	public int totalCount = 0;
	/**
	 * Number of items in the shared query-book store after the last parse; pull-up ends when it
	 * equals totalCount.
	 */
	public int count = 0;
	public int currentCount = 0;
	private String type = "newBook";
	private List<Book> bestbooks = new ArrayList<Book>();
	private JSONObject categoryJson;
	private BookRecommendationAdapter adapter;
	private String url;
	private PageScrollListViewListener pageScrollListener;
	private TextView tvPageInfo;

	/**
	 * Zero-based page sent with the next request; pull-up increments it and reset sets it back to
	 * 0.
	 */
	private int pageIndex = 0;
	/**
	 * Page size, sent as pageCounts and used to work out the page total; a "pageCounts" extra can
	 * replace the default of 10.
	 */
	private int itemnumbers = 10;

	/**
	 * True means the next reply replaces the list (first load or pull-down); pull-up sets it false
	 * so that replies are appended.
	 */
	private boolean isReferesh = true;
	// 图书隶属的类号
	private String classNum;
	// 类别名称
	private String classTitle;

	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			preferences = (Preferences) intent.getSerializableExtra("type");
		}
		if (intent != null && intent.hasExtra("classNum")) {
			classNum = intent.getStringExtra("classNum");
		}
		if (intent != null && intent.hasExtra("pageIndex")) {
			String temp = intent.getStringExtra("pageIndex");
			if (!StringUtils.isEmpty(temp)) {
				// Extras arrive as strings; a non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				pageIndex = Integer.valueOf(temp);
			}
		}

		if (intent != null && intent.hasExtra("pageCounts")) {
			String temp = intent.getStringExtra("pageCounts");
			if (!StringUtils.isEmpty(temp)) {
				itemnumbers = Integer.valueOf(temp);
			}

		}

		if (intent != null && intent.hasExtra("classTitle")) {
			classTitle = intent.getStringExtra("classTitle");
		}
		// findView must run before setListener and initData, which both use the views it looks up.
		findView();
		setListener();
		initData();

	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_recommend;
	}

	private void findView() {
		bgtnBack = (ImageView) this.findViewById(R.id.btn_menu_left);
		textTitle = (TextView) this.findViewById(R.id.text_title);

		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.list_recommed);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		tvPageInfo = (TextView) this.findViewById(R.id.text_page_info);
		// The inner ListView holds the adapter and the click and scroll listeners; the wrapper
		// handles only the pull gestures.
		recommentList = pullListView.getRefreshableView();

	}

	private void initData() {

		getActionBar().hide();

		adapter = new BookRecommendationAdapter(this);
		recommentList.setAdapter(adapter);

		if (!StringUtils.isEmpty(classTitle)) {
			textTitle.setText(classTitle);
		} else {
			textTitle.setText(preferences.getKeyValue());
		}
		// BOTH enables pull-down reload and pull-up paging; the pull-up handler narrows this to
		// PULL_FROM_START once no pages remain.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		requestCategory();

	}

	/**
	 * 显示推荐图书榜单
	 */
	public void refreshRecommendView() {
		// 隐藏“加载动画”图标
		progress.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
		// Replaces the list with the shared best-books items; on null or empty it returns early,
		// so the adapter keeps its previous rows.
		bestbooks = AppUtility.getBestBooks().getItems();
		if (bestbooks == null || bestbooks.isEmpty()) {
			return;
		}
		adapter.setData(bestbooks);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 显示新书推荐图书榜单
	 */
	public void refreshNewBookView() {
		// 隐藏“加载动画”图标
		progress.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
		bestbooks = AppUtility.getRecommend().getItems();
		if (bestbooks == null || bestbooks.isEmpty()) {
			return;
		}
		adapter.setData(bestbooks);
		adapter.notifyDataSetChanged();

	}

	private void setListener() {
		bgtnBack.setOnClickListener(this);

		recommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BookTypeListActivity.this,
						BookDetailActivity.class);
				// List positions are one ahead of bestbooks, so tapping position 1 opens
				// bestbooks.get(0). The book is stored as the current book and also passed as a
				// Serializable extra.
				AppUtility.setCurrentBook(bestbooks.get(position - 1));
				intent.putExtra("book", (Serializable) bestbooks.get(position - 1));
				startActivity(intent);
			}
		});
		pullListView
				.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset comes first so the reply is handled as page zero and replaces the
						// list.
						reset();
						requestCategory();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// No total is known yet (no successful reply, or the server reported 0),
						// so pull-up is turned off and the spinner stops.
						if (totalCount == 0) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							pullListView.onRefreshComplete();
						} else if (totalCount == count) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							Toast.makeText(BookTypeListActivity.this, "没有更多的数据",
									Toast.LENGTH_LONG).show();
							pullListView.onRefreshComplete();

						} else {
							// Marks the request as append-only before moving to the next page, so
							// parseData keeps the books already shown.
							isReferesh = false;
							pageIndex++;
							requestCategory();

						}
					}

				});
		pageScrollListener = new PageScrollListViewListener(tvPageInfo);
		recommentList.setOnScrollListener(pageScrollListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			this.finish();
			break;

		default:
			break;
		}

	}

	private void reset() {
		isReferesh = true;
		pageIndex = 0;
		totalCount = 0;
		count = 0;
		currentCount = 0;
		url = "";

		// Turns pull-up back on after onPullUpToRefresh may have switched it off.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	/**
	 * @category 图书推荐
	 **/

	private void requestCategory() {

		// 显示加载动画
		progress.setVisibility(View.VISIBLE);
		// The base address comes from preferences, with a built-in default; the endpoint path is
		// added to it.
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		url = String.format("%s/cloudils/api/search/GlobalCategory", siteurl);

		categoryJson = new JSONObject();
		if (StringUtils.isEmpty(classNum)) {
			// The fallback is saved in classNum, so later pages and reloads use the same class.
			classNum = preferences.getKeyName();

		}
		try {
			// putOpt skips null values, so a null classNum is left out of the body.
			categoryJson.putOpt("classNum", classNum);
			categoryJson.putOpt("pageIndex", pageIndex);
			categoryJson.putOpt("pageCounts", itemnumbers);
		} catch (JSONException e1) {
			Log.w("Launch Query", "JSONException");
			e1.printStackTrace();
		}
		StringEntity se = null;
		try {
			se = new StringEntity(categoryJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("Launch Query", "JSONException");
			e.printStackTrace();
		}
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		// AQuery finds jsonCallback by name, so that method must stay public with the (String,
		// JSONObject, AjaxStatus) signature.
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "jsonCallback");
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
				.header("jwt", AppUtility.getJwt()).param("%entity", se);

		aq.ajax(cb);

	}

	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {

		ApiHelper apiHelper = new ApiHelper(this, this, null);
		// The error handler gets the request body, so categoryJson is cleared only after this
		// call.
		apiHelper.handleNetWorkError(url, categoryJson, status, "POST");
		categoryJson = null;
		// 停止刷新
		pullListView.onRefreshComplete();
		// 隐藏“加载动画”图标
		progress.setVisibility(View.GONE);

		if (json != null) {

			try {
				int success = json.getInt("success");

				// Both 1 and 1002 count as success; onApiReturn gets the code in every case and
				// shows a toast only for other values.
				if (success == 1 || success == 1002) {
					parseData(json);
					onApiReturn(1, success, "获取数据成功");
				} else {
					onApiReturn(1, success, "不正确的返回");
				}
			} catch (JSONException e) {
				postRefreshCallback("不正确的返回");
				e.printStackTrace();
			}
		} else {
			// A null reply means the request failed; the toast shows the status code and message.
			postRefreshCallback("错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);

		// 请求失败时提示返回信息
		if (success != 1 && success != 1002) {
			postRefreshCallback(message);
		}

	}

	/**
	 * @desc 解析获取到到数据
	 */
	private boolean parseData(JSONObject json) {
		boolean res = false;
		try {
			// A first load or a pull-down empties both the on-screen list and the shared store
			// before parsing; paging lets them grow.
			if (isReferesh) {
				bestbooks.removeAll(bestbooks);
				bestbooks.clear();
				AppUtility.getQueryBook().clear();
			}
			// Reads the reply's "books" array through the shared store; the books it returns are
			// appended.
			List<Book> newBooks = AppUtility.getQueryBook().parse("books", json);
			if (newBooks != null) {
				bestbooks.addAll(newBooks);
				adapter.setData(bestbooks);
				adapter.notifyDataSetChanged();
			}
			totalCount = json.optInt("count", 0);
			// Taken from the shared store's items, not from bestbooks.
			count = AppUtility.getQueryBook().getItems().size();
			currentCount = json.optInt("currentCount", 0);
			if (pageScrollListener != null) {

				pageScrollListener.setPageCounts(itemnumbers);
				int totalPages = AppUtility.getQueryBook().getTotalPages();
				int totalCounts = AppUtility.getQueryBook().getTotalCounts();

				// When the store reports no page total, it is rounded up from the item count: 23
				// items at 10 per page give 2, plus 1 for the remainder, so 3 pages.
				if (totalPages == 0 && totalCounts > 0) {
					totalPages = totalCounts / itemnumbers;
					if (totalCounts % itemnumbers > 0) {
						totalPages = totalPages + 1;

					}
				}
				pageScrollListener.setTotalCounts(totalCounts);
				pageScrollListener.setTotalPages(totalPages);
			}
			// False is returned only when a JSONException escapes the parse.
			res = true;
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * @desc pulltorefresh下拉刷新或上推加载更多请求返回回调方法
	 * 
	 */
	void postRefreshCallback(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
