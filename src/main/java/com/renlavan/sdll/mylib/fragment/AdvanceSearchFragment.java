/*
 * Runs an in-library advanced book search from five text fields: title, author, ISBN, publisher
 * and publication date. The search button and a barcode scan result both go through requestSearch,
 * which refuses when all five are empty and otherwise asks ApiHelper. The reply comes back to
 * onApiReturn as handle 168. isShowResult, set by whichever path started the search, decides the
 * outcome. A success either opens AdvancSearchResultActivity with the non-empty fields as extras,
 * or fills the inline pull-to-refresh list through updateUI, which reads its rows from
 * AppUtility's stored query result.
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
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.AdvancSearchResultActivity;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.SearchScanIsbnActivity;
import com.renlavan.sdll.mylib.adapter.SearchBookAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *
 * 书籍高级查询
 */
public class AdvanceSearchFragment extends SuperFrament {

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
	private SearchBookAdapter adapter = null;
	private PullToRefreshListView pullListView = null;
	private ApiHelper apiHelper = null;
	private ProgressBar progress = null;
	
	/**
	 * Page number and page size sent with every request from this fragment; pageCounts also
	 * decides the pull mode in updateUI.
	 */
	private int pageIndex = 1;
	private int pageCounts = 20;

	/**
	 * Result rows shown in the inline list. Each successful scan search replaces this list's contents.
	 */
	private List<Book> tempList = new ArrayList<Book>();// 暂存的图书

	/**
	 * These fields are set only in onApiReturn, from the edit texts; the same-named locals in
	 * onClick and onActivityResult shadow them.
	 */
	private String title = "";
	private String author = "";
	private String isbn = "";
	private String publisher = "";
	private String pubdate = "";
	/**
	 * True when the pending search came from a barcode scan, false when it came from the search
	 * button; onApiReturn reads it to choose inline results or a new screen.
	 */
	private Boolean isShowResult = false;
	/**
	 * Request code handed to startActivityForResult when launching the scanner.
	 */
	private final static int requestSearchScanIsbn = 1;// 条形码扫描

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_advance_search,
					container, false);
		}
		// These run on every onCreateView call, even when rootView is reused, so views are rebound
		// and a fresh adapter and ApiHelper replace the earlier ones.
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
			
			// Set before launching the scanner so that the later successful search shows its rows
			// inline instead of opening the result activity.
			isShowResult = true;
			getActivity().startActivityForResult(searchScanIsbnIntent, requestSearchScanIsbn);
			break;
		case R.id.btn_advance_search:
				String title = editBookName.getText().toString();
				String author = editBookAuther.getText().toString();
				String isbn = editISBN.getText().toString();
				String publisher = editBookPublisher.getText().toString();
				String pubdate = editBookPublishTime.getText().toString();
				// A button search goes to the result activity, so any scan flag left from an
				// earlier scan is cleared here.
				isShowResult = false;
				KeyBoardUtils.hideKeyboard(getActivity());// 隐藏软键盘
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
		// The result list stays hidden until updateUI shows it after a scan-started search.
		pullListView.setVisibility(View.GONE);
		progress = (ProgressBar)rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		bookList = pullListView.getRefreshableView();
		adapter = new SearchBookAdapter(getActivity());
		bookList.setAdapter(adapter);
		// ApiHelper gets this fragment as the target of onApiReturn, plus the progress bar to show
		// while a request runs.
		apiHelper = new ApiHelper(this,getActivity(),progress);
	}

	private void requestSearch(String title, String author, String isbn,
			String publisher, String pubdate, int pageIndex, int pageCounts) {
		// A field counts as empty when it is null or "". For example, a filled ISBN with the other
		// four blank is enough to send the request.
		if ((title == null || (title != null && "".equals(title)))
				&& (author == null || (author != null && "".equals(author)))
				&& (isbn == null || (isbn != null && "".equals(isbn)))
				&& (publisher == null || (publisher != null && "".equals(publisher)))
				&& (pubdate == null || (pubdate != null && "".equals(pubdate)))) {
			StringUtils.showMsg(getActivity(), "请至少输入一个类型的关键字");
		} else {
			try {
				// The argument order differs from this method's own parameters: publisher and
				// pubdate come before isbn.
				apiHelper.requestAdvanceSearch(title, author, publisher, pubdate, isbn,
						pageIndex, pageCounts);
			} catch (Exception e) {
				// An exception while sending is only printed, so the user sees no message for it.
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
		// PullToRefreshListView places its loading header at position 0 of the inner ListView, so
		// position minus one indexes tempList. The tapped book is stored in AppUtility and also
		// passed as the serializable "book" extra.
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/*** 保存当前点击的图书对象 */
				AppUtility.setCurrentBook(tempList.get(position-1));
				Intent intent = new Intent(getActivity(),
						BookDetailActivity.class);
				intent.putExtra("book", (Serializable) tempList.get(position-1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		// Handle 168 is the advanced-search reply; the refresh indicator is stopped whether the
		// search succeeded or not.
		case 168:
			/** 网内查询---完成本次刷新 */
			pullListView.onRefreshComplete();
			break;
		default:
			break;
		}
		if (handle == 168) {
			// On success the fields are re-read from the edit texts, which also picks up an ISBN
			// that a scan wrote into editISBN.
			if (success == 1) {
				
				title = editBookName.getText().toString();
				author = editBookAuther.getText().toString();
				isbn = editISBN.getText().toString();
				publisher = editBookPublisher.getText().toString();
				pubdate = editBookPublishTime.getText().toString();
				
				
				
				
				Intent intent = new Intent(getActivity(),
						AdvancSearchResultActivity.class);
				// Only non-empty fields become extras, so the result screen receives just the
				// criteria the user filled.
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
				
				// The scan path stays on this screen and fills the inline list; the button path
				// opens the result activity built above.
				if(isShowResult)
				{
					updateUI();										//直接更新显示
				}
				else
					startActivity(intent);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		Context context = getActivity();
		// Only resultCode is tested, so any OK result reaching here is read as a scanner reply
		// carrying a "result" extra.
		if (resultCode == Activity.RESULT_OK) 
		{
				//获取扫描结果
			String isbn = data.getStringExtra("result");
			// Hyphens are stripped before validation. For example "978-7-115-12345-6" becomes
			// "9787115123456", which is 13 alphanumeric characters and passes; a 12-character code
			// gets the scan_error toast.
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
				// Writing the code into the ISBN field lets onApiReturn read it back when it
				// copies the edit texts.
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
		// Rows are read from the query result held by AppUtility, not from the callback string; a
		// null item list leaves the list contents and pull mode untouched.
		List<Book> temp = AppUtility.getQueryBook().getItems();//默认已有的内容
		if (temp != null) {

			// Exactly pageCounts results allow pulling from the end as well as the start. Any other count
			// allows only pull from start.
			if (temp.size() == pageCounts){											//根据搜索个数是否等于每页数量来更新Pull模式
				// For example, a reply of 20 books gets BOTH, while one of 7 gets PULL_FROM_START.
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else{
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// New results replace the rows already shown.
			tempList.clear();
			tempList.addAll(temp);
			// The adapter receives the same tempList instance each time, and notifyDataSetChanged
			// redraws the rows from it.
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Paired with onPageEnd in onPause for Umeng page tracking.
		 MobclickAgent.onPageStart("AdvanceSearchFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdvanceSearchFragment");
	}
}
