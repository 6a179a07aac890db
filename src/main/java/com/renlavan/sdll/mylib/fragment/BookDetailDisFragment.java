/*
 * Shows a book's summary with an expand/collapse toggle. When a book is passed in the arguments
 * under "book", it also shows three horizontal galleries of related books fetched from the search
 * API. onActivityCreated runs findView, initData and setListener in that order, and initData
 * starts a chain in which onApiReturn stores each response and then requests the next type, "0"
 * then "1" then "2", so the requests run one after another. The type field is shared by the
 * request and the callback and tells each response which list, adapter and gallery it fills.
 * Without a book the recommendation area is hidden and the summary comes from the current book
 * list.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.view.GalleryLayout;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.adapter.BookFriendRecommendAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.SearchBook;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookDetailDisFragment extends SuperFrament implements View.OnTouchListener {

	// viewbox
	private View rootView;
	private TextView textDis;
	private LinearLayout btnExpandDis;// 收缩全部
	private ImageView imageExpandStatus;
	private TextView textExpandMSg;// 收缩全部
	private GalleryLayout sameBookTypeGrid, sameBookAutherGrid, readerBooksGrid;
	private LinearLayout layoutRecommend;

	private HorizontalScrollView hsSameBookType, hsSameBookAuther,
			hsReaderBooks;
	private Book book;

	private ApiHelper apiHelper;
	private ProgressBar progress;
	/**
	 * False while the summary is collapsed to three lines; onClick flips it after each tap on the
	 * expand button.
	 */
	private boolean isExpand = false;

	private BookFriendRecommendAdapter sameBookTypeAdapter,
			sameBookAutherAdapter, readerBooksAdapter;

	/**
	 * Copied from the book in initData and sent with every search request; they stay null when no
	 * book was passed.
	 */
	private String Classno, Author, BookRecNo;

	/**
	 * Type of the search request in flight; onApiReturn reads it to pick the target list and then
	 * advances it from "0" to "1" to "2".
	 */
	private String type;

	/**
	 * Set when there is no book argument; it hides layoutRecommend and skips attaching the gallery
	 * click listeners.
	 */
	private boolean flag_showbook = false;

	/**
	 * Results per section: data0 holds type "0" results shown in sameBookAutherGrid, data1 holds
	 * type "1" results in sameBookTypeGrid, and data2 holds type "2" results in readerBooksGrid;
	 * the click listeners index the same lists by position.
	 */
	private List<SearchBook> data0 = new ArrayList<SearchBook>();
	private List<SearchBook> data1 = new ArrayList<SearchBook>();
	private List<SearchBook> data2 = new ArrayList<SearchBook>();

	/**
	 * Neither value is changed here, so every request asks for page 1 with up to 30 results.
	 */
	private int pageSize = 30;
	private int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing argument bundle or missing key leaves book null, which initData treats as the
		// no-book case.
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("book"))
				book = (Book) args.getSerializable("book");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, so a rebuilt
		// view reuses the same widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detial_dis,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must come first because initData and setListener use the looked-up views;
		// setListener runs after initData because it reads flag_showbook, which initData sets.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_expand_text:
			if (!isExpand) {// 展开
				textExpandMSg.setText("收缩全部");
				textDis.setEllipsize(null); // 展开
				textDis.setSingleLine(false); // 取消单行
			} else {
				// 收缩
				imageExpandStatus.setImageResource(R.drawable.icon_down_arrow);
				textExpandMSg.setText("展开全部");
				// Collapsing restores a three-line limit with an ellipsis at the end.
				textDis.setLines(3);
				textDis.setEllipsize(TextUtils.TruncateAt.END);
			}
			// Same as isExpand = !isExpand.
			isExpand = !isExpand ? true : false;
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		textDis = (TextView) rootView.findViewById(R.id.text_book_detial_content);
		btnExpandDis = (LinearLayout) rootView
				.findViewById(R.id.btn_expand_text);
		imageExpandStatus = (ImageView) rootView
				.findViewById(R.id.image_expand_status);
		textExpandMSg = (TextView) rootView.findViewById(R.id.text_expand_msg);
		sameBookTypeGrid = (GalleryLayout) rootView
				.findViewById(R.id.same_type_book_grid);
		sameBookAutherGrid = (GalleryLayout) rootView
				.findViewById(R.id.book_auther_grid);
		readerBooksGrid = (GalleryLayout) rootView
				.findViewById(R.id.book_reader_grid);
		layoutRecommend = (LinearLayout) rootView
				.findViewById(R.id.layout_recommend);

		hsSameBookType = (HorizontalScrollView) rootView
				.findViewById(R.id.scrollView_same_type);
		hsSameBookAuther = (HorizontalScrollView) rootView
				.findViewById(R.id.scrollView_book_auther);
		hsReaderBooks = (HorizontalScrollView) rootView
				.findViewById(R.id.scroll_book_reader);

		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);

	}

	@Override
	public void initData() {
		// The progress bar is handed to ApiHelper, so findView must already have run.
		apiHelper = new ApiHelper(this, getActivity(), progress);
		if(book!=null){
			BookRecNo = String.valueOf(book.getBookRecNo());
			Classno = book.getClassno();
			Author = book.getAuthor();
			// Clearing avoids appending duplicate results if initData runs again on the same
			// instance.
			data0.clear();
			data1.clear();
			data2.clear();
			// 先请求类型 0，其余类型在返回后依次请求
			type = "0";
			requestSearchBookList(type);
			// 适配器
			sameBookTypeAdapter = new BookFriendRecommendAdapter(getActivity());
			sameBookAutherAdapter = new BookFriendRecommendAdapter(getActivity());
			readerBooksAdapter = new BookFriendRecommendAdapter(getActivity());
		}else{
			flag_showbook = true;
		}
		updateUI();
	}

	private void updateUI() {
		if (book != null) {
			textDis.setText(book.getSummary());
		} else {
			// With no book, the summary falls back to the current book list held by AppUtility; if
			// that is also null, the text is left as it is.
			BookList bookList = AppUtility.getCurrentBooklist();
			if (bookList != null) {
				textDis.setText(bookList.getSummary()); // 图书简介
			}
		}
		
		if(flag_showbook){
			layoutRecommend.setVisibility(View.GONE);
		}

	}

	@Override
	public void setListener() {
		btnExpandDis.setOnClickListener(this);
		// The scroll views get this fragment as their touch listener so onTouch can pass events on
		// to the galleries inside them.
		hsSameBookType.setOnTouchListener(this);
		hsSameBookAuther.setOnTouchListener(this);
		hsReaderBooks.setOnTouchListener(this);
		// other books grid
		if (!flag_showbook) {

			// Listeners are only attached when a book was given, because only then are the lists
			// filled.
			sameBookTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							BookDetailActivity.class);
					// Reads data1 because sameBookTypeGrid shows the type "1" results; the tapped
					// SearchBook becomes the new activity's "book" extra.
					intent.putExtra("book", (Serializable) data1.get(position));
					startActivity(intent);
				}
			});

			sameBookAutherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							BookDetailActivity.class);
					intent.putExtra("book", (Serializable) data0.get(position));
					startActivity(intent);
				}
			});

			readerBooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							BookDetailActivity.class);
					intent.putExtra("book", (Serializable) data2.get(position));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Each event goes to the gallery first and then to its scroll view; only the scroll view's
		// result is returned, and touches on any other view return false.
		switch (v.getId()) {
		case R.id.scrollView_same_type:
			sameBookTypeGrid.onTouchEvent(event);
			result = hsSameBookType.onTouchEvent(event);
			break;
		case R.id.scrollView_book_auther:
			sameBookAutherGrid.onTouchEvent(event);
			result = hsSameBookAuther.onTouchEvent(event);
			break;
		case R.id.scroll_book_reader:
			readerBooksGrid.onTouchEvent(event);
			result = hsReaderBooks.onTouchEvent(event);
			break;
		}
		return result;
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);

		// Only handle 171 is processed; its items are read from the shared
		// AppUtility.getSerachBook() result, not from the callback arguments.
		switch (handle) {
		case 171:
			if (success == 1) {
				if ("0".equals(type)) {
					// 同作者的图书
					List<SearchBook> listTmp0=AppUtility.getSerachBook().getSearchBookLists();
					// An empty result leaves this section's adapter unset, so that gallery stays
					// empty.
					if(listTmp0.size()!=0){
						for (SearchBook searchBook : listTmp0) {
							data0.add(searchBook);
						}
						sameBookAutherAdapter.setData(data0);
						sameBookAutherGrid.setAdapter(sameBookAutherAdapter);
					}
				} else if ("1".equals(type)) {
					// 同类型的图书
					List<SearchBook> listTmp1=AppUtility.getSerachBook().getSearchBookLists();
					if(listTmp1.size()!=0){
						for (SearchBook searchBook : listTmp1) {
							data1.add(searchBook);
						}
						sameBookTypeAdapter.setData(data1);
						sameBookTypeGrid.setAdapter(sameBookTypeAdapter);
					}
				} else {
					// 喜欢这本书的读者可能还喜欢的书籍
					List<SearchBook> listTmp2=AppUtility.getSerachBook().getSearchBookLists();
					if(listTmp2.size()!=0){
						for (SearchBook searchBook : listTmp2) {
							data2.add(searchBook);
						}
						readerBooksAdapter.setData(data2);
						readerBooksGrid.setAdapter(readerBooksAdapter);
					}
				}
			} else {
				// A failed request only shows the message; the type still advances below, so a
				// failure in one section doesn't stop the later requests.
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
			// Advancing happens after the current response is stored, and once type is "2" no
			// further request is made. For example, responses for "0", "1" and "2" arrive in turn
			// and the chain ends after the third.
			if ("0".equals(type)) {
				type = "1";
				requestSearchBookList(type);
			} else if ("1".equals(type)) {
				type = "2";
				requestSearchBookList(type);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Exceptions thrown while sending are printed and swallowed, so no error reaches initData or
	 * onApiReturn.
	 */
	private void requestSearchBookList(String type) {
		try {
			apiHelper.requestSearchBookList(BookRecNo, type, Classno, Author,
					pageNo, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The onPageStart and onPageEnd calls are paired in onResume and onPause, so the analytics
		// page time covers only the span while the fragment is resumed.
		MobclickAgent.onPageStart("BookDetailDisFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookDetailDisFragment");
	}

}
