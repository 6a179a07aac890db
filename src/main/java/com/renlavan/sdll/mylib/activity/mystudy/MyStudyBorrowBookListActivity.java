/*
 * Shows a pull-to-refresh, paged list of the study's books, either the ones prepared for lending
 * or the ones already lent out. The "type" extra chooses the mode, and a missing extra means the
 * prepared list. init picks the mode, builds the matching adapter and sends the first request.
 * Pull-down resets pageNo to 1 and pull-up increments it before calling requestBooks. onApiReturn
 * then replaces or appends the page in the kept list, depending on pageNo. Prepared books open a
 * detail screen, and a change made there reloads page one and makes back() return RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.renlavan.sdll.mylib.adapter.MyStudyBooksAdapter;
import com.renlavan.sdll.mylib.adapter.MyStudyBorrowedBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BorrowBook;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的书房中待出借（type "PrepareBook"）或已出借（type "BorrowedBook"）图书的完整分页列表。
 */
public class MyStudyBorrowBookListActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Default when the intent has no "type" extra; any other value, not only "BorrowedBook",
	 * selects the lent-out mode.
	 */
	private static final String TYPE_PREPARE = "PrepareBook";

	private ImageView btnBack;
	private TextView textTitle;
	private ProgressBar progress;
	private PullToRefreshListView pullListView;
	private ListView listView;

	private MyStudyBooksAdapter prepareAdapter;
	private MyStudyBorrowedBooksAdapter borrowedAdapter;
	private ApiHelper apihelper;

	private String type;
	/**
	 * Rows collected across pages; only the list of the current mode is ever filled.
	 */
	private List<BookList> prepareList = new ArrayList<BookList>();
	private List<BorrowBook> borrowedList = new ArrayList<BorrowBook>();
	/**
	 * 1-based page of the latest request; it is changed before the request goes out, so
	 * onApiReturn rolls it back on failure.
	 */
	private int pageNo = 1;
	/**
	 * Sent to the server as the page size, and compared again in setMode to decide whether another
	 * page may exist.
	 */
	private int pageSize = 10;
	/** 图书详情里改过图书后，返回书房时要刷新 */
	private boolean changed = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = TYPE_PREPARE;
		}
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.layout_list;
	}

	private boolean isPrepare() {
		return TYPE_PREPARE.equals(type);
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		pullListView = (PullToRefreshListView) findViewById(R.id.list);
		listView = pullListView.getRefreshableView();
	}

	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);
		if (isPrepare()) {
			textTitle.setText("待出借图书");
			prepareAdapter = new MyStudyBooksAdapter(this);
			listView.setAdapter(prepareAdapter);
		} else {
			textTitle.setText("已出借图书");
			borrowedAdapter = new MyStudyBorrowedBooksAdapter(this, this);
			listView.setAdapter(borrowedAdapter);
		}
		// Only pull-down at first; pull-up is switched on by setMode once a full page arrives.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestBooks();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is cleared only when the page-1 response arrives, so the old rows stay
				// visible until then.
				pageNo = 1;
				requestBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request; a failed response steps it back so the next pull-up
				// asks for the same page.
				pageNo++;
				requestBooks();
			}
		});
		if (isPrepare()) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh header takes list position 0.
					int index = position - listView.getHeaderViewsCount();
					// Example: with one header, position 1 gives index 0; positions outside the
					// loaded rows are ignored.
					if (index < 0 || index >= prepareList.size()) {
						return;
					}
					Intent intent = new Intent(MyStudyBorrowBookListActivity.this,
							ShowBookDetailsActivity.class);
					intent.putExtra("bookList", prepareList.get(index));
					// Request code 12 is matched in onActivityResult to reload after the detail
					// screen reports a change.
					startActivityForResult(intent, 12);
				}
			});
		}
	}

	private void requestBooks() {
		String libid = AppUtility.getMyStudyMo().getLibid();
		// Without a study libid or a user nothing is sent, but the refresh spinner is still
		// stopped.
		if (StringUtils.isEmpty(libid) || AppUtility.user == null) {
			pullListView.onRefreshComplete();
			return;
		}
		try {
			if (isPrepare()) {
				// The prepared-books query also needs the user id; the lent-out query takes only
				// the libid.
				apihelper.queryPrePareBorrowBook(libid, pageNo, pageSize,
						AppUtility.user.getUserId());
			} else {
				apihelper.queryBorrowBook(libid, pageNo, pageSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through back() as well, so the changed flag reaches the caller
			// either way.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Without a change the result is left at its default.
		if (changed) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == RESULT_OK) {
			changed = true;
			pageNo = 1;
			requestBooks();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 176:
			pullListView.onRefreshComplete();
			if (success == 1) {
				List<BookList> books = AppUtility.getPrepareBorrowBooks().getBookLists();
				// Page 1 replaces and later pages append; e.g. after two pages (20 rows), a
				// pull-down clears them and adds the fresh 10.
				if (pageNo == 1) {
					prepareList.clear();
				}
				if (books != null) {
					prepareList.addAll(books);
					// The mode depends on this page's size alone; a null page leaves the mode as
					// it was.
					setMode(books.size());
				}
				// The total comes from the server response, not from prepareList.size().
				textTitle.setText("待出借图书（共" + AppUtility.getPrepareBorrowBooks().getTotalResults() + "本）");
				prepareAdapter.setData(prepareList);
				prepareAdapter.notifyDataSetChanged();
			} else if (pageNo > 1) {
				pageNo--;
			}
			break;
		case 177:
			pullListView.onRefreshComplete();
			if (success == 1) {
				List<BorrowBook> books = AppUtility.getBorrowBooks().getBookLists();
				if (pageNo == 1) {
					borrowedList.clear();
				}
				if (books != null) {
					borrowedList.addAll(books);
					setMode(books.size());
				}
				textTitle.setText("已出借图书（共" + AppUtility.getBorrowBooks().getTotalResults() + "本）");
				borrowedAdapter.setData(borrowedList);
				borrowedAdapter.notifyDataSetChanged();
			} else if (pageNo > 1) {
				pageNo--;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A full page means another may follow, so pull-up stays on.
	 */
	private void setMode(int size) {
		// With pageSize 10, a page of 10 keeps pull-up on and a page of 7 turns it off. When the
		// total is an exact multiple of 10, the last pull-up returns an empty page, which switches
		// pull-up off.
		if (size == pageSize) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
