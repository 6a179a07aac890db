/*
 * Searches across libraries using the same five-field form layout as the in-library search,
 * sending requests through ApiHelper.requestAdvanceGlobalSearch in pages of 10. The search button
 * and a barcode scan both funnel into requestSearch, and the reply arrives in onApiReturn as
 * handle 168. isShowResult decides between two outcomes: opening AdvancSearchGlobalResultActivity
 * with the filled criteria, or showing GlobalBook rows inline through updateUI, which takes them
 * from AppUtility's stored global query. Tapping a row opens SearchBookDetailActivity for that
 * book.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.AdvancSearchGlobalResultActivity;
import com.renlavan.sdll.mylib.activity.SearchBookDetailActivity;
import com.renlavan.sdll.mylib.activity.SearchScanIsbnActivity;
import com.renlavan.sdll.mylib.adapter.SearchGlobalBookAdapter;
import com.renlavan.sdll.mylib.data.GlobalBook;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *
 * 跨馆检索
 */
public class AdvanceSearchGlobalFragment extends SuperFrament {

	private View rootView = null;
	private RadioGroup radioGroip = null;
	private EditText editBookName = null;
	private EditText editBookAuther = null;
	private EditText editBookPublisher = null;
	private EditText editBookPublishTime = null;
	private EditText editISBN = null;
	private Button btnSearch = null;
	private Button btnScan = null;
	private ListView bookList = null;
	private SearchGlobalBookAdapter adapter = null;
	private PullToRefreshListView pullListView = null;
	private ApiHelper apiHelper = null;
	private ProgressBar progress = null;
	
	private int pageIndex = 1;
	/**
	 * Page size for global requests; updateUI's literal 10 must stay equal to it for the pull mode
	 * to follow full pages.
	 */
	private int pageCounts = 10;

	/**
	 * Result rows shown in the inline list. Each successful scan search replaces this list's contents.
	 */
	private List<GlobalBook> tempList = new ArrayList<GlobalBook>();// 暂存的图书

	/**
	 * Assigned only in onApiReturn; the locals of the same names in onClick and onActivityResult
	 * shadow these fields.
	 */
	private String title = "";
	private String author = "";
	private String isbn = "";
	private String publisher = "";
	private String pubdate = "";
	
	/**
	 * True for a scan-started search, false for a button search; onApiReturn uses it to choose
	 * between the inline list and the result activity.
	 */
	private Boolean isShowResult = false;
	
	private final static int requestSearchScanIsbn = 1;// 条形码扫描

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// The same layout as the in-library search is inflated, so every view id looked up in
			// findView comes from fragment_advance_search.
			rootView = inflater.inflate(R.layout.fragment_advance_search,
					container, false);
		}
		// This runs on each onCreateView call, even with a cached rootView, so views, adapter,
		// ApiHelper and listeners are set up again every time.
		findView();
		initData();
		setListener();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_isbn:
			
			Intent searchScanIsbnIntent = new Intent(getActivity(), SearchScanIsbnActivity.class);
			// Flagged before the scanner starts so that the search triggered from onActivityResult
			// lists its results inline.
			isShowResult = true;
			getActivity().startActivityForResult(searchScanIsbnIntent, requestSearchScanIsbn);
			break;
		case R.id.btn_advance_search:
				String title = editBookName.getText().toString();
				String author = editBookAuther.getText().toString();
				String isbn = editISBN.getText().toString();
				String publisher = editBookPublisher.getText().toString();
				String pubdate = editBookPublishTime.getText().toString();
				// Clears any leftover scan flag so that this search's success opens the result
				// activity. Unlike the in-library search, the keyboard is not hidden here.
				isShowResult = false;
				requestSearch(title, author, isbn, publisher, pubdate, pageIndex, pageCounts);
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		editBookName = (EditText) rootView.findViewById(R.id.edit_search_name);
		editBookAuther = (EditText) rootView.findViewById(R.id.edit_search_auther);
		editBookPublisher = (EditText) rootView.findViewById(R.id.edit_search_publisher);
		editBookPublishTime = (EditText) rootView.findViewById(R.id.edit_search_publisher_time);
		editISBN = (EditText) rootView.findViewById(R.id.edit_search_isbn);
		radioGroip = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		btnSearch = (Button) rootView.findViewById(R.id.btn_advance_search);
		btnScan = (Button) rootView.findViewById(R.id.btn_scan_isbn);
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.list_search_book);
		// The list stays hidden until the first inline result arrives in updateUI.
		pullListView.setVisibility(View.GONE);
		progress = (ProgressBar)rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		bookList = pullListView.getRefreshableView();
		adapter = new SearchGlobalBookAdapter(getActivity());
		bookList.setAdapter(adapter);
		apiHelper = new ApiHelper(this,getActivity(),progress);
	}

	private void requestSearch(String title, String author, String isbn,
			String publisher, String pubdate, int pageIndex, int pageCounts) {
		// All five fields null or "" gives the prompt and sends nothing; a single non-empty field,
		// such as the author, is enough to send the request.
		if ((title == null || (title != null && "".equals(title)))
				&& (author == null || (author != null && "".equals(author)))
				&& (isbn == null || (isbn != null && "".equals(isbn)))
				&& (publisher == null || (publisher != null && "".equals(publisher)))
				&& (pubdate == null || (pubdate != null && "".equals(pubdate)))) {
			StringUtils.showMsg(getActivity(), "请至少输入一个类型的关键字");
		} else {
			try {
				// The API takes publisher and pubdate before isbn, unlike this method's parameter
				// order.
				apiHelper.requestAdvanceGlobalSearch(title, author, publisher, pubdate, isbn,
						pageIndex, pageCounts);
			} catch (Exception e) {
				// A failure while sending is only logged, so no message reaches the user.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setListener() {
		btnSearch.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		radioGroip
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						default:

							break;
						}
					}
				});
		// The list's header row occupies position 0, so position minus one selects from tempList.
		// The tapped GlobalBook is saved in AppUtility and sent as the "globalbook" extra.
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/*** 保存当前点击的图书对象 */
				AppUtility.setCurrentGlobalBook(tempList.get(position-1));
				Intent intent = new Intent(getActivity(),
						SearchBookDetailActivity.class);
				intent.putExtra("globalbook", (Serializable) tempList.get(position-1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		// Handle 168 ends the pull refresh whether or not the search succeeded.
		case 168:
			/** 网内查询---完成本次刷新 */
			pullListView.onRefreshComplete();
			break;
		default:
			break;
		}
		if (handle == 168) {
			// On success the criteria are copied from the edit texts, including any ISBN a scan
			// placed in editISBN.
			if (success == 1) {
				title = editBookName.getText().toString();
				author = editBookAuther.getText().toString();
				isbn = editISBN.getText().toString();
				publisher = editBookPublisher.getText().toString();
				pubdate = editBookPublishTime.getText().toString();
			
				// A scan-started search stays here and fills the list; otherwise the intent
				// carries only the non-empty criteria to the result screen.
				if(isShowResult)
				{
					updateUI();										//直接更新显示
				}
				else
				{
					Intent intent = new Intent(getActivity(),
							AdvancSearchGlobalResultActivity.class);
						if (title != null && !"".equals(title)) {
							intent.putExtra("title", title);
						}
						if (author != null && !"".equals(author)) {
							intent.putExtra("author", author);
						}
						if (isbn != null && !"".equals(isbn)) {
							intent.putExtra("isbn", isbn);
						}
						if (publisher != null && !"".equals(publisher)) {
							intent.putExtra("publisher", publisher);
						}
						if (pubdate != null && !"".equals(pubdate)) {
							intent.putExtra("pubdate", pubdate);
						}
						startActivity(intent);
				}
				
			} else {
				// Any success value other than 1 shows the not-found message.
				StringUtils.showMsg(getActivity(), "未查询到该类图书");
			}
		}
	}
	
	/**
	 * 处理条形码扫描结果
	 */
	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
			
		Context context = getActivity();
		// Only an OK resultCode is handled, and its "result" extra is read as the scanned code.
		if (resultCode == Activity.RESULT_OK) 
		{
				//获取扫描结果
			String isbn = data.getStringExtra("result");
			// Removing hyphens lets a printed form like "978-7-115-12345-6" become
			// "9787115123456": 13 letters or digits, so it is accepted, while lengths other than
			// 11 or 13 show scan_error.
			isbn = isbn.replace("-", "");
				
				//检测是否为数字和字母
			boolean isNum = isbn.matches("[a-zA-Z0-9]+");
				
				//不为空，长度为11或为13
			if (!StringUtils.isEmpty(isbn) && isNum && (isbn.length() == 11 || isbn.length() == 13))
			{
				String title = editBookName.getText().toString();
				String author = editBookAuther.getText().toString();
				String publisher = editBookPublisher.getText().toString();
				String pubdate = editBookPublishTime.getText().toString();
				// The code is shown in the ISBN field so that onApiReturn reads the same value
				// back after the reply.
				editISBN.setText(isbn);//显示isbn
				requestSearch(title, author, isbn, publisher, pubdate, pageIndex, pageCounts);
				
			}
			else 
				Toast.makeText(getActivity(), getResources().getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 更新UI以显示书籍
	 */
	private void updateUI()
	{
		pullListView.setVisibility(View.VISIBLE);
		// Rows come from the global query result stored in AppUtility; if its item list is null,
		// nothing on screen changes.
		List<GlobalBook> temp = AppUtility.getQueryGlobalBook().getItems();//默认已有的内容
		if (temp != null) {

			// For example, 10 results enable pulling from both ends, while 4 allow pulling from
			// the start only.
			if (temp.size() == 10){											//根据搜索个数是10来更新Pull模式
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else{
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// New results replace the rows already shown.
			tempList.clear();
			tempList.addAll(temp);
			// The same tempList instance is handed to the adapter each time, and
			// notifyDataSetChanged redraws the rows from it.
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}	
	}
	@Override
	public void onResume() {
		super.onResume();
		 // Paired with onPageEnd in onPause for Umeng page tracking.
		 MobclickAgent.onPageStart("AdvanceSearchGlobalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdvanceSearchGlobalFragment");
	}
}
