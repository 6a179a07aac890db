/*
 * Lists books of one of two kinds, chosen by the "type" extra: "recommend" asks for recommended
 * books, and anything else asks for new books. The same choice sets the title, the request made on
 * pull-down refresh, and which AppUtility list onApiReturn reads back into the adapter. Tapping a
 * row stores that book in AppUtility and opens BookDetailActivity with it.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.renlavan.sdll.mylib.adapter.BookRecommendationAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class RecommentActivity extends MyActivity implements View.OnClickListener {
	/** 返回 **/
	private ImageView bgtnBack;
	/** 标题 **/
	private TextView textTitle;
	private PullToRefreshListView pullListView;
	private ListView recommentList;
	private BookRecommendationAdapter adapter;

	private List<Book> bestbooks;

	private ApiHelper apihelper = null;
	private ProgressBar progress;

	/** 是否是新书click 和推荐book的区分 **/
	private String type = "newBook";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());

		// type must be read before initData, which uses it to choose the title and the first
		// request.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}

		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_recommend;
	}

	/**
	 * 查找view
	 */
	private void findView() {
		bgtnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_recommed);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);

		// The pull-to-refresh widget wraps a plain ListView; the adapter and the item listener go
		// on that inner view.
		recommentList = pullListView.getRefreshableView();
		adapter = new BookRecommendationAdapter(this);
		recommentList.setAdapter(adapter);

		if (type != null && "recommend".equals(type)) {
			textTitle.setText("推荐");
			requestRecommend();
		} else {
			textTitle.setText("新书");
			requestNewBook();
		}

	}

	private void requestRecommend() {
		try {
			apihelper.startObtainBestbook();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestNewBook() {
		try {
			apihelper.startObtainNewbook();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新热门书籍
	 */
	public void refreshRecommendView() {
		progress.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
		List<Book> items = AppUtility.getBestBooks().getItems();
		// A null or empty result keeps the rows already shown. bestbooks stays null until the
		// first non-empty result arrives.
		if (items != null && !items.isEmpty()) {
			bestbooks = items;
			adapter.setData(bestbooks);
			adapter.notifyDataSetChanged();
		}
	}

	public void refreshNewBookView() {
		progress.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
		// New books are read from AppUtility.getRecommend(), while the recommend list above comes
		// from getBestBooks().
		List<Book> items = AppUtility.getRecommend().getItems();
		if (items != null && !items.isEmpty()) {
			bestbooks = items;
			adapter.setData(bestbooks);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		bgtnBack.setOnClickListener(this);

		recommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped book is passed twice: stored as the current book in AppUtility and
				// put in the intent as a Serializable extra.
				Intent intent = new Intent(RecommentActivity.this,
						BookDetailActivity.class);
				AppUtility.setCurrentBook(bestbooks.get(position - 1));// 因为有一个下拉刷新所以position需-1
				intent.putExtra("book", (Serializable) bestbooks
						.get(position - 1));
				startActivity(intent);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (type != null && "recommend".equals(type)) {
					requestRecommend();
				} else {
					requestNewBook();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		// The handle is not checked, so any reply with success 1 refreshes according to type. On
		// failure the progress bar is hidden and the pull indicator is reset so it does not keep
		// spinning.
		if (success == 1) {
			if (type != null && "recommend".equals(type)) {
				refreshRecommendView();
			} else {
				refreshNewBookView();
			}
		} else {
			progress.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
		}
	}

}
