/*
 * Shows a paged grid of books in selection mode, so the user can add some of them to the book list
 * passed in the "bookList" extra. Pages are requested through queryBookList with type "4" and the
 * list's shelf id. A handle 166 reply lets updateUI append AppUtility.getBookLists() to tempList,
 * which backs the adapter. Selection lives in the adapter's position map and selected-id list, and
 * isSelectAll mirrors the button's label. The done button sends the selected ids through
 * showBookAndAddToList; a successful handle 171 reply sets RESULT_OK and closes the screen.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.AddBooksToListAdapter;
import com.renlavan.sdll.mylib.adapter.PopAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddBooksToListActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnEdit;
	private ProgressBar progress;
	private PullToRefreshGridView gridCollectBooks;

	private LinearLayout layoutSearch;
	private LinearLayout layoutSelectAll;

	private Button btnAll;

	private ApiHelper apihelper;

	/**
	 * Holds every page loaded so far; only a pull-down clears it.
	 */
	private List<BookList> tempList = new ArrayList<BookList>();
	private List<BookList> bookLists;

	private int status = 1;
	private String money = "";
	private int finish_result = 0;
	private boolean isSelectAll = false;
	private AddBooksToListAdapter adapter;
	private PopAdapter popAdapter;
	private String lastestBookType;
	
	/**
	 * Pages start at 1; a reply with fewer than pageSize books is taken as the last page.
	 */
	private int pageNo = 1;
	private int pageSize = 9;

	private List<String> editBookidList;
	private List<String> removeBookidList;
	
	private MyStudyBookList bookList;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent!=null) {
			if (intent.hasExtra("bookList")) {
				// Without this extra bookList stays null, and initData then sends no request.
				bookList = (MyStudyBookList) intent.getSerializableExtra("bookList"); 
			}
		}
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_collect_books;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnEdit = (ImageView) findViewById(R.id.btn_menu_right);
		gridCollectBooks = (PullToRefreshGridView) findViewById(R.id.grid_collect_books);
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layout_selectall);
		btnAll = (Button) findViewById(R.id.all);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("添加书到书单");
		apihelper = new ApiHelper(this, this,progress);
		btnEdit.setImageResource(R.drawable.done);
		btnEdit.setVisibility(View.VISIBLE);
		layoutSearch.setVisibility(View.GONE);
		layoutSelectAll.setVisibility(View.VISIBLE);

		adapter = new AddBooksToListAdapter(this, this);
		gridCollectBooks.setAdapter(adapter);
		// Edit mode makes the adapter show selectable items.
		adapter.setIsEdit(true);
		adapter.notifyDataSetChanged();
		// Pulling stays disabled until updateUI sets a mode after the first page, so the pull
		// listeners, which read bookList, cannot fire earlier.
		gridCollectBooks.setMode(PullToRefreshBase.Mode.DISABLED);
		
		if (bookList!=null) {
			requestLastBooks("" ,AppUtility.getMyStudyMo().getLibid(),"", "4", bookList.getShelfid());
		}
	}

	/**
	 * 分页查询图书列表
	 */
	private void requestLastBooks(String typeId, String libId, String bookName, String type, String shelfid) {
		try {
			apihelper.queryBookList(typeId, libId, bookName, type, shelfid, pageNo, pageSize);
		} catch (Exception e) {
			// Undoes the increment from onPullUpToRefresh so a retry asks for the same page; page
			// 1 is never decremented.
			if (pageNo > 1) {
				pageNo--;
			}
			gridCollectBooks.onRefreshComplete();
			StringUtils.showMsg(this, R.string.book_list_error);
		}
	}
	
	private void setListener() {
		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		gridCollectBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(AddBooksToListActivity.this, ShowBookDetailsActivity.class);
					// position indexes tempList, the same list given to the adapter.
					intent.putExtra("bookList", (Serializable)tempList.get(position));
					startActivity(intent);
			}
		});
		
		gridCollectBooks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 1 with an empty list and clears any selection.
				tempList.clear();
				pageNo = 1;
				requestLastBooks("" ,AppUtility.getMyStudyMo().getLibid(), "", "4", bookList.getShelfid());
				doCancelAll();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page number goes up before the request, e.g. from 1 to 2 to fetch books 10
				// to 18.
				pageNo ++;
				requestLastBooks("" ,AppUtility.getMyStudyMo().getLibid(), "", "4", bookList.getShelfid());				
			}
			
		});
	}

	
	private void requestAddBooks(String shelfid, List<String> bookidList){
	  try {
			apihelper.showBookAndAddToList(shelfid, bookidList);
		} catch (Exception e) {
			StringUtils.showMsg(this, "添加书失败");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always reports RESULT_OK, even when nothing was added.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_OK);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_menu_right:
			editBookidList = adapter.getSelectData();
			// No request is sent when nothing is selected.
			if (editBookidList!=null && editBookidList.size()>0) {
				requestAddBooks(bookList.getShelfid(), editBookidList);
			}
			
			break;
		case R.id.all:
			if (isSelectAll) {
				doCancelAll();
			} else {
				doSelectAll();
			}
			// Redraws the grid so the check marks follow the cleared or filled selection.
			adapter.notifyDataSetChanged();
			break;
		}

	}
	
	private void doCancelAll() {
		adapter.getBooleanView().clear();
		adapter.getSelectData().clear();
		btnAll.setText(R.string.selectAll);
		isSelectAll = false;
	}
	
	private void doSelectAll() {
		if(CommonUtil.isNotEmpty(tempList)){
			int count = adapter.getCount();
			int listSize = tempList.size();
			adapter.getBooleanView().clear();
			adapter.getSelectData().clear();
			// Limits marking to the smaller of the adapter count and the list size, e.g. 18 and 18
			// mark positions 0 to 17 and add their book ids as strings.
			count = count >= listSize ? listSize : count;
			for (int i = 0; i < count; i++) {
				adapter.getBooleanView().put(i, true);
				adapter.getSelectData().add(tempList.get(i).getBookid()+"");
			}
		}
		// Label and flag switch even when tempList is empty.
		btnAll.setText(R.string.cancelAll);
		isSelectAll = true;
	}
	
	/**
	 * true restores the "select all" label with isSelectAll false; false shows "cancel all" with
	 * isSelectAll true.
	 */
	public void setBtnSelectAllText(boolean flag){
		if (flag) {
			btnAll.setText(R.string.selectAll);
			isSelectAll = false;
		} else {
			btnAll.setText(R.string.cancelAll);
			isSelectAll = true;
		}				
	}

	private void updateUI() {
		bookLists = AppUtility.getBookLists().getBooks();
		if (bookLists != null) {
			
			// With pageSize 9, a reply of 5 books allows only pull-down; a reply of 9 also allows
			// pull-up for the next page.
			if (pageSize > bookLists.size()) {
				gridCollectBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只显示顶部刷新
			} else {
				gridCollectBooks.setMode(PullToRefreshBase.Mode.BOTH);// 显示顶部和底部刷新
			}
			
			tempList.addAll(bookLists);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
			
			// New books from a later page are not yet selected, so the label goes back to "select
			// all"; the existing selection is kept.
			if (bookLists.size()>0 && pageNo>1) {
				btnAll.setText(R.string.selectAll);
				isSelectAll = false;
			}
		}
	}
	
	@Override
	public void onApiReturn(int handle, int success, String message) {
		// The refresh indicator stops for every reply, before the handle is checked.
		gridCollectBooks.onRefreshComplete();
		super.onApiReturn(handle, success, message);
		if (handle == 166) {
			if(success == 1){
				updateUI();
			}else{
				// A failed page load rolls pageNo back so the next pull-up asks for it again.
				if (pageNo > 1) {
					pageNo--;
				}
				StringUtils.showMsg(this, R.string.book_list_error);
			}
		}
		if (handle == 171) {
			if(success == 1){
				// On success the screen reports RESULT_OK and closes; on failure the server's
				// message is shown and the screen stays open.
				finish_result = RESULT_OK;
				setResult(RESULT_OK);
				StringUtils.showMsg(this, "添加书成功");
				finish();
			} else {
				StringUtils.showMsg(this, message);
			}
		}

	}

}
