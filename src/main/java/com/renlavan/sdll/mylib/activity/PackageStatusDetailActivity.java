/*
 * Shows the log entries of one book order in a list. init sets the layout, then findView binds the
 * views and fills the package number from AppUtility; initData reads the "orderid" extra, attaches
 * an empty BookLogAdapter and asks ApiHelper for that order's log. The reply arrives in
 * onApiReturn, which reloads the adapter from the log list held by AppUtility. findView must run
 * before initData, because initData sets the adapter on listPackageStatus.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.BookLogAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookLog;
import com.renlavan.sdll.mylib.data.PackageLog;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 包裹状态详细界面
 */
public class PackageStatusDetailActivity extends MyActivity implements
		View.OnClickListener {
	
	public static final int CURRENT_BOOK = 1;
	public static final int HISTORY_BOOK = 2;

	ApiHelper apihelper = null;

	/** 返回 **/
	private ImageView btnBack;
	/** 标题 **/
	private TextView textTitle;
	private TextView textPackageNo;
	private ListView listPackageStatus;
	private BookLogAdapter bookLogAdapter;
	/**
	 * Stays null when the starting intent has no "orderid" extra, and getBookOrderLog then passes
	 * that null on to ApiHelper.
	 */
	private String  orderid;
	/** 数据 **/
	private List<BookLog> bookLogs;

	private ProgressBar progress;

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

	/**
	 * 查找view
	 */
	public void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textPackageNo = (TextView) findViewById(R.id.text_package_no);
		listPackageStatus = (ListView) findViewById(R.id.list_package_status);
		String packageId = AppUtility.getPackageid();
		textPackageNo.setText(packageId);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The screen draws its own title bar from the layout, so the system action bar is hidden.
		getActionBar().hide();
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("orderid")) {
			orderid = intent.getStringExtra("orderid");
		}
		// The adapter starts without data and is only filled by refreshView once a request returns
		// with success 1.
		bookLogAdapter = new BookLogAdapter(this);
		listPackageStatus.setAdapter(bookLogAdapter);

		apihelper = new ApiHelper(this, this, progress);
		getBookOrderLog();
	}

	private void requestPackageStatusDetail() {
		try {
			apihelper.queryPackageStatusDetail(AppUtility.getPackageid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getBookOrderLog() {
		try {
			apihelper.getBookOrderLog(orderid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听
	 */
	public void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_package_status;
	}

	/**
	 * Handles 183 and 237 both refresh the list when success is 1. Only 237 shows the returned
	 * string in a toast on failure; a failed 183 changes nothing on screen.
	 */
	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		case 183:
			if (success == 1) {
				refreshView();
			}
			break;
		case 237:
			if(success == 1){
				refreshView();
			}else{
				Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新
	 */
	private void refreshView() {
		// Reads shared state from AppUtility rather than the callback's string, so the list shows
		// whatever log was last stored there. A null list keeps the rows already shown.
		bookLogs = AppUtility.getBookLogs().getItem();
		if (bookLogs != null) {
			bookLogAdapter.setData(bookLogs);
			bookLogAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 时间倒序排序
	 */
	public class YMDComparator implements Comparator<PackageLog> {

		/**
		 * Both optime values are cut to "yyyy-MM-dd" before comparing, so entries at 09:00 and
		 * 18:00 on the same day compare as 0. The zero-padded format makes string order match date
		 * order, and comparing o2 to o1 puts the newest day first.
		 */
		@Override
		public int compare(PackageLog o1, PackageLog o2) {
			return DateUtils
					.changDateFormat(o2.getOptime(), "yyyy-MM-dd HH:mm:ss",
							"yyyy-MM-dd")
					.compareTo(
							DateUtils.changDateFormat(o1.getOptime(),
									"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		}
	}
}
