/*
 * Lists the book lists (shelves) of the user's study, one page of 10 at a time, and lets the user
 * create one, delete one, or open one in MyListDetailActivity. Pages are requested through
 * ApiHelper and handled in onApiReturn under handle 165, where they accumulate in tempList. The
 * adapter's delete button calls deleteFav, which confirms and sends the shelf id, and handle 180
 * reloads after success. When the add screen or the detail screen returns RESULT_OK, the changed
 * flag is set and the list reloads; back() passes that flag on as RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.BookListCollectionAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.MyStudyBookList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的书单：列出我书房的全部书单，可新建、删除书单，点击进入书单详情。
 */
public class MyListActivity extends MyActivity implements View.OnClickListener,
		BookListCollectionAdapter.DeleteFavListener {

	/**
	 * onActivityResult treats both request codes the same way, marking the list changed and
	 * reloading it.
	 */
	private static final int REQUEST_ADD_LIST = 16;
	private static final int REQUEST_LIST_DETAIL = 15;

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnAdd;
	private ProgressBar progress;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private BookListCollectionAdapter adapter;
	private ApiHelper apihelper;

	/**
	 * All loaded pages in list order, indexed by row position minus the header rows.
	 */
	private List<MyStudyBookList> tempList = new ArrayList<MyStudyBookList>();
	private int pageNo = 1;
	private int pageSize = 10;
	/** 书单有增删改时，返回书房要刷新 */
	private boolean changed = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_item_list;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnAdd = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		pullListView = (PullToRefreshListView) findViewById(R.id.list);
		listView = pullListView.getRefreshableView();
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("我的书单");
		btnAdd.setImageResource(R.drawable.icon_add);
		btnAdd.setVisibility(View.VISIBLE);
		apihelper = new ApiHelper(this, this, progress);
		adapter = new BookListCollectionAdapter(this, this);
		listView.setAdapter(adapter);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestBookLists();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows shift click positions, so they are subtracted before indexing
				// tempList.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= tempList.size()) {
					return;
				}
				Intent intent = new Intent(MyListActivity.this, MyListDetailActivity.class);
				intent.putExtra("bookList", (Serializable) tempList.get(index));
				// Lists opened from here belong to the user, so the detail screen allows editing
				// and cover upload.
				intent.putExtra("isAddCover", true);
				startActivityForResult(intent, REQUEST_LIST_DETAIL);
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				requestBookLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				requestBookLists();
			}
		});
	}

	private void requestBookLists() {
		try {
			// The argument 1 is passed through as is alongside the study id and paging.
			apihelper.queryMyStudyBookList(AppUtility.getMyStudyMo().getLibid(), 1, pageNo, pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		case R.id.btn_menu_right:
			Intent intent = new Intent(this, AddMyListActivity.class);
			startActivityForResult(intent, REQUEST_ADD_LIST);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * RESULT_OK is set only if a list was added, edited or deleted, so the caller can skip
	 * reloading otherwise.
	 */
	private void back() {
		if (changed) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 行内按钮：删除该书单
	 */
	@Override
	public void deleteFav(final MyStudyBookList item, int position) {
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(R.string.app_name)
				.setMessage("确定删除书单“" + item.getShelfname() + "”吗？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						List<String> shelfidList = new ArrayList<String>();
						// The delete request takes a list of shelf ids, so this single shelf is
						// wrapped in a one-element list.
						shelfidList.add(String.valueOf(item.getShelfid()));
						try {
							apihelper.queryDeleteBookList(shelfidList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_ADD_LIST || requestCode == REQUEST_LIST_DETAIL)
				&& resultCode == RESULT_OK) {
			changed = true;
			pageNo = 1;
			requestBookLists();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 165:
			pullListView.onRefreshComplete();
			if (success == 1) {
				List<MyStudyBookList> bookLists = AppUtility.getMyStudyBookLists().getBookLists();
				// Page 1 replaces the list, and later pages are appended; a page of exactly 10
				// keeps pull-up enabled.
				if (pageNo == 1) {
					tempList.clear();
				}
				if (bookLists != null) {
					tempList.addAll(bookLists);
					if (bookLists.size() == pageSize) {
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				adapter.setData(tempList);
				adapter.notifyDataSetChanged();
			} else {
				// On failure the server message is shown, and the loaded rows stay as they were.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 180:
			// This is the result of the delete; on success the lists reload from page 1.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				changed = true;
				pageNo = 1;
				requestBookLists();
			}
			break;
		default:
			break;
		}
	}
}
