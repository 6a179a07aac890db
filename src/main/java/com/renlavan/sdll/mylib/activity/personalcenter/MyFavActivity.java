/*
 * Lists the user's favourite books in a pull-to-refresh list, ten per page, optionally filtered by
 * a search keyword, and lets rows be opened or removed. requestFav sends the keyword and page to
 * ApiHelper, and the reply arrives in onApiReturn. There, handle 172 appends the page from
 * AppUtility's book collection, and handle 169 confirms a removal started by deleteFav. After each
 * load, a page indicator driven by PageScrollListViewListener receives the page size, total rows
 * and total pages. Detail screens opened from a row share request code 12, and an OK result from
 * any of them reloads from page 1.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.SearchBookDetailActivity;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.adapter.MyFavAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.PraiseView;
import com.renlavan.sdll.mylib.listener.PageScrollListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 自定义收藏--书籍收藏
 */
public class MyFavActivity extends MyActivity implements View.OnClickListener,
		MyFavAdapter.DeleteFavListener {
	private ImageView bgtnBack;
	private TextView textTitle;
	private ListView bookCollectionList;
	private ApiHelper apihelper = null;
	private PullToRefreshListView pullListView;
	private MyFavAdapter adapter;
	private List<PraiseView> recbooks;
	private int pageNo = 1;
	private int pageSize = 10;
	private ProgressBar progress;
	private List<PraiseView> tempList = new ArrayList<PraiseView>();
	private EditText editSearchKey;
	private Button btnSearch;
	private PageScrollListViewListener pageScrollListener;
	private TextView tvPageInfo;
	/**
	 * Adapter position of the row whose removal is pending. deleteFav sets it, and a successful
	 * 169 reply removes that row and resets it to 0.
	 */
	private int clickPos = 0;
	/**
	 * Text from the last search tap. It is null until then and is reused by every later refresh
	 * and page request, so paging stays within the same search.
	 */
	private String keywords;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			this.finish();
			break;
		case R.id.btn_search:
			keywords = editSearchKey.getText().toString();
			KeyBoardUtils.hideKeyboard(MyFavActivity.this);
			// A new search starts over at page 1 with no gathered rows, since updateUI only
			// appends.
			pageNo = 1;
			tempList.clear();
			requestFav(pageNo, pageSize);
			break;
		default:
			break;
		}
	}

	protected void findView() {
		bgtnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_book_collection);
		bookCollectionList = pullListView.getRefreshableView();
		progress = (ProgressBar) findViewById(R.id.progressBar);

		adapter = new MyFavAdapter(this, this);
		bookCollectionList.setAdapter(adapter);

		editSearchKey = (EditText) findViewById(R.id.edit_search_key);
		btnSearch = (Button) findViewById(R.id.btn_search);
		tvPageInfo = (TextView) findViewById(R.id.text_page_info);
	}

	protected void initData() {
		getActionBar().hide();
		this.apihelper = new ApiHelper(MyFavActivity.this, MyFavActivity.this,
				progress);
		textTitle.setText(getResources().getString(R.string.fav));
		// Unlike the study lists, the first page is loaded here rather than in onResume. Coming
		// back to this screen reloads only when a detail screen answers OK.
		requestFav(1, 10);
	}

	protected void setListener() {
		this.bgtnBack.setOnClickListener(this);
		this.btnSearch.setOnClickListener(this);
		// 下拉刷新、上拉加载下一页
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
						pageNo++;
						requestFav(pageNo, pageSize);
					}
				});
		bookCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position includes the header row that the pull-to-refresh list puts above the
				// items, hence the minus one.
				PraiseView praiseView = tempList.get(position - 1);
				Long bookrecno = praiseView.getBookrecno();
				String libcode = praiseView.getLibcode();
				Long bookid = praiseView.getBookid();
				// The row's flag picks the detail screen. Flag 1 sends the whole entry; flag 2
				// sends the record number, library code, shelf id and book id; any other flag
				// sends only the book id to the search detail screen.
				if (praiseView.getFlag() == 1) {
					Intent intent = new Intent(MyFavActivity.this,
							BookDetailActivity.class);
					intent.putExtra("praiseBook", praiseView);
					MyFavActivity.this.startActivityForResult(intent, 12);
				} else if (praiseView.getFlag() == 2) {
					Intent intent = new Intent(MyFavActivity.this,
							ShowBookDetailsActivity.class);
					intent.putExtra("bookrecno", bookrecno);
					intent.putExtra("libcode", libcode);
					intent.putExtra("otherlibid", praiseView.getShelfid());
					intent.putExtra("bookid", String.valueOf(bookid));
					MyFavActivity.this.startActivityForResult(intent, 12);
				} else {
					Intent searchIntent = new Intent(MyFavActivity.this,
							SearchBookDetailActivity.class);
					searchIntent.putExtra(
							"bookid",
							String.valueOf(tempList.get(position - 1)
									.getBookid()));
					MyFavActivity.this.startActivityForResult(searchIntent, 12);
				}

			}
		});

		pageScrollListener = new PageScrollListViewListener(tvPageInfo);
		bookCollectionList.setOnScrollListener(pageScrollListener);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		// setListener runs before initData, so pageScrollListener already exists when initData
		// sends the first request.
		setListener();
		initData();
	}

	@Override
	public void deleteFav(PraiseView bookList, int pos) {
		String bookid = String.valueOf(bookList.getBookid());
		String libid = bookList.getShelfid();
		Long bookrecno = bookList.getBookrecno();
		String libcode = bookList.getLibcode();
		int flag = bookList.getFlag();
		// The entry's flag is passed as the libtype argument and its id as the praise id of the
		// cancel request.
		praiseBook(bookid, libid, bookrecno, flag, libcode, bookList.getId());
		clickPos = pos;
	}

	private void requestFav(int pageNo, int pageNum) {
		if (AppUtility.user != null) {
			try {
				apihelper.requestPraiseList(this.keywords,
						String.valueOf(pageNo), String.valueOf(pageNum));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		// Stops the pull indicator for every reply, whatever its handle or outcome.
		pullListView.onRefreshComplete();
		if (handle == 172 && success == 1) {
			updateUI();
		}
		if (handle == 169 && success == 1) {
			if (AppUtility.user != null) {
				// Keeps the user's favourite count in step with the removal without going below
				// zero: 0 stays 0, and 3 becomes 2.
				int count = AppUtility.user.getFavCount();
				if (count > 0)
					count--;

				AppUtility.user.setFavCount(count);
			}
			// Removes by the index recorded in deleteFav, then resets it so that later loads do
			// not scroll to it.
			tempList.remove(clickPos);
			clickPos = 0;
			adapter.notifyDataSetChanged();
		}
	}

	private void updateUI() {
		recbooks = AppUtility.getBookCollection().getBookLists();
		if (recbooks != null) {
			// A full page of 10 rows enables pulling up for the next page. A shorter or empty page
			// leaves only pull down.
			if (recbooks.size() == pageSize) {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			tempList.addAll(recbooks);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();

			// clickPos is reset once its removal is done, so a load scrolls to the row just before
			// a pending removal index only. For example, index 5 selects 4.
			if (clickPos > 0)
				pullListView.getRefreshableView().setSelection(clickPos - 1);
		}

		if (pageScrollListener != null) {
			pageScrollListener.setPageCounts(pageSize);
			int totalPages = AppUtility.getBookCollection().getTotalPages();
			int totalCounts = AppUtility.getBookCollection().getTotalCounts();
			// Example: total pages reported as 0 with 23 rows and a page size of 10 gives 23 / 10
			// = 2, plus one for the remainder of 3, so 3 pages. Exactly 20 rows gives 2.
			if (totalPages == 0 && totalCounts > 0) {// 计算页码
				totalPages = totalCounts / pageSize;
				if (totalCounts % pageSize > 0)
					totalPages = totalPages + 1;

			}
			pageScrollListener.setTotalCounts(totalCounts);

			pageScrollListener.setTotalPages(totalPages);
		}
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_myfav;
	}

	/**
	 * 取消收藏
	 */
	private void praiseBook(String bookid, String libid, Long bookrecno,
			int libtype, String libcode, String praiseid) {
		try {
			// Any exception is printed and swallowed. deleteFav still sets clickPos after this
			// call.
			apihelper.praiseBook(bookid, 4, libid, bookrecno, libtype, libcode,
					praiseid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == RESULT_OK) {
			// Reset before the reload because updateUI appends to tempList.
			tempList.clear();
			pageNo=1;
			requestFav(1,10);
		}
	}
}
