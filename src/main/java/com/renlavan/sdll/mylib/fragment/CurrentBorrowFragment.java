/*
 * Shows the signed-in user's current borrowings in a list that can be sorted by loan day or due
 * day, and passes list actions (renew, cancel borrow, cancel Pay4U, cancel reservation) to
 * ApiHelper. onActivityCreated runs findView, initData and setListener in that order, and initData
 * asks for the borrow list. When onApiReturn gets handle 139 with success, refreshView reads the
 * cached list from AppUtility, gives each item a header id by loan day, sorts it and hands it to
 * the adapter. Replies to renew and cancel requests come back through onApiReturn as dialogs, and
 * most of them start a new fetch. The sort key and direction live in order_type and isDesc, which
 * the click handler, refreshOrderButton and refreshView all share.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.adapter.CurrentBorrowAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;

/**
 * 当前借阅
 */
public class CurrentBorrowFragment extends SuperFrament implements CurrentBorrowAdapter.BorrowListener {

	/**
	 * Inflated only once and then reused, so later onCreateView calls return the same view tree.
	 */
	private View rootView;
	ApiHelper apihelper = null;
	
	private Button btn_loan_date = null;
	private Button btn_return_date = null;
	/**
	 * Null until the first refreshView. It is then replaced on each refresh, and the item click
	 * handler indexes it by position, so its order must match what the adapter shows.
	 */
	private List<BorrowInfo> recbooks;  //本地的数据
	private ListView borrowList;
	private ProgressBar progress;
	
	private ImageView btn_up_loan = null;
	private ImageView btn_down_loan = null;
	private ImageView btn_up_return = null;
	private ImageView btn_down_return = null;
	
	private CurrentBorrowAdapter adapter;
	private int order_type = 1;  //1: 按借书时间排序  2：按应还时间排序
	private boolean isDesc = true;  //true: 降序   false：升序
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps onCreateView from inflating the layout again.
		if ( rootView == null){
			rootView = inflater.inflate(R.layout.fragment_current_borrow, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initData needs borrowList and progress, and setListener needs the
		// buttons, and findView sets them all.
		findView();
    	initData();
    	setListener();
	}

	@Override
	public void findView() {
		btn_loan_date = (Button) rootView.findViewById(R.id.btn_loan_date);
		btn_return_date = (Button) rootView.findViewById(R.id.btn_return_date);
		borrowList = (ListView) rootView.findViewById(R.id.current_borrow_list);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		btn_up_loan = (ImageView) rootView.findViewById(R.id.btn_up_loan);
		btn_down_loan = (ImageView) rootView.findViewById(R.id.btn_down_loan);
		btn_up_return = (ImageView) rootView.findViewById(R.id.btn_up_return);
		btn_down_return = (ImageView) rootView.findViewById(R.id.btn_down_return);
	}

	@Override
	public void initData() {
		//default to display current borrow
		adapter = new CurrentBorrowAdapter(getActivity(), this);
		borrowList.setAdapter(adapter);
		
		// Must be created before apiRefresh runs on the next line, because every request goes
		// through it.
		apihelper = new ApiHelper(this,getActivity(),progress);
		apiRefresh();
		
		refreshOrderButton();
	}
	
	public void apiRefresh() {
		// With no signed-in user no request is sent, so refreshView is never reached and the list
		// stays empty.
		if (AppUtility.user != null) {
			try {
				apihelper.obtainMyBorrowGlobal();
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}

	/**
	 * 刷新borrow order
	 * */
	private void refreshOrderButton() {
		// All four arrows go back to the plain icons first, and then only the one that matches
		// order_type and isDesc turns green, so one arrow is highlighted at a time.
		btn_down_loan.setImageResource(R.drawable.btn_down);
		btn_up_loan.setImageResource(R.drawable.btn_up);
		btn_down_return.setImageResource(R.drawable.btn_down);
		btn_up_return.setImageResource(R.drawable.btn_up);
		if (order_type == 2) {
			// 按应还时间排序
			btn_loan_date.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			btn_return_date.setTextColor(getResources().getColor(R.color.color_19c972));
			if (isDesc) { //降序
				btn_down_return.setImageResource(R.drawable.btn_down_green);
			} else {  //升序
				btn_up_return.setImageResource(R.drawable.btn_up_green);
			}
		} else {  // 按借书时间排序
			btn_loan_date.setTextColor(getResources().getColor(R.color.color_19c972));
			btn_return_date.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			if (isDesc) {
				btn_down_loan.setImageResource(R.drawable.btn_down_green);
			} else {
				btn_up_loan.setImageResource(R.drawable.btn_up_green);
			}
		}
	}
	
	@Override
	public void setListener() {
		btn_loan_date.setOnClickListener(this);
		btn_return_date.setOnClickListener(this);
		
		borrowList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items whose book type is 4 do not open the detail screen.
				if (recbooks.get(position).getBooktype() != 4) {
					Intent intent = new Intent(getActivity(), BookDetailActivity.class);
					// converToBook reads nothing from the fragment, so a fresh instance builds the
					// same Book. That Book is both stored in AppUtility and passed as the "book"
					// extra.
					AppUtility.setCurrentBook(new CurrentBorrowFragment().converToBook(recbooks.get(position)));
					intent.putExtra("book", new CurrentBorrowFragment().converToBook(recbooks.get(position)));
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loan_date:  //按照借书时间排序
			order_type = 1;
			// The direction flips on every tap, even when switching from the other key. Starting
			// from isDesc true, the first tap on this button sorts ascending.
			isDesc = !isDesc;
			refreshOrderButton();
			refreshView();
			break;
		case R.id.btn_return_date: //应还时间排序
			order_type = 2;
			isDesc = !isDesc;
			refreshOrderButton();
			refreshView();
			break;
		}
	}
	
	public void refreshView(){
		// Called after a successful handle 139 fetch and on every sort tap. If nothing has been
		// fetched, the list is null and the adapter keeps its old data.
		recbooks = AppUtility.getMyBorrow().getItems();
		if(recbooks != null){
			
			// Header ids are given by loan day before sorting, so ids follow the order in which
			// the server returned the items.
			recbooks = generateHeaderId(recbooks);
			
			if(order_type == 2){
				//根据应还时间进行排序（只精确到年-月-日）
				if(isDesc){
					// The comparators compare day strings only. Items due on the same day compare
					// equal, and Collections.sort is stable, so they keep their previous relative
					// order.
					Collections.sort(recbooks, new YMDReturnDateDescComparator());
				}else{
					Collections.sort(recbooks, new YMDReturnDateAscComparator());
				}
			}else{
				if(isDesc){
					Collections.sort(recbooks, new YMDLoanDateDescComparator());
				}else{
					Collections.sort(recbooks, new YMDLoanDateAscComparator());
				}
			}
			adapter.setData(recbooks);
			adapter.notifyDataSetChanged();
		}
		
	}
	
    //----------为tab生成headerId----------
    private List<BorrowInfo> generateHeaderId(List<BorrowInfo> recbooks){
    	// Maps a loan day string to its header id. For example, items whose loan days are A, B, A
    	// get ids 1, 2, 1.
    	Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
    	int mHeaderId = 1;
    	ListIterator<BorrowInfo> it=recbooks.listIterator();
    	while (it.hasNext()) {
    		BorrowInfo mGridItem = it.next();
	    	// Cuts the "yyyy-MM-dd HH:mm:ss" loan time down to its day, so all items loaned on one
	    	// day share a header.
	    	String ymd = DateUtils.changDateFormat(mGridItem.getLoandate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
	    	if (!mHeaderIdMap.containsKey(ymd)) {
	    		mGridItem.setHeaderId(mHeaderId);
	    		mHeaderIdMap.put(ymd, mHeaderId);
	    		++mHeaderId;
	    	}else{
	    		mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
	    	}
    	}
    	// The items are changed in place, and the same list is returned.
    	return recbooks;
    }
    

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// A failed 139 reply leaves the list as it was.
		if (handle == 139 && success == 1) {  //获取借阅列表
			refreshView();
		}
		if(handle == 143){  //续借
			if(success == 1){
				// show() does not block, so the fetch after it starts while the dialog is still
				// open.
				new AlertDialog.Builder(getActivity()).setTitle("图书续借")
						.setMessage("续借成功。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				apiRefresh();
			}else{
				new AlertDialog.Builder(getActivity()).setTitle("图书续借")
						.setMessage("续借失败,原因："+message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			    // A failed renew also starts a fetch. A failed cancel does not.
			    apiRefresh();
			}
		}else if(handle == 128 || handle == 243){  //取消借阅 (243: 取消代购)
			if(success == 1){
				new AlertDialog.Builder(getActivity()).setTitle("取消借阅")
						.setMessage("取消借阅成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
							
						}).show();
				apiRefresh();
			} else {
				// No fetch after a failed cancel, so the list still shows the item.
				new AlertDialog.Builder(getActivity()).setTitle("取消借阅")
						.setMessage("取消借阅失败,原因："+message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}else if(handle == 129){  //取消预约
			if(success == 1){
				new AlertDialog.Builder(getActivity()).setTitle("取消预约")
						.setMessage("取消预约成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
							
						}).show();
				apiRefresh();
			} else {
				new AlertDialog.Builder(getActivity()).setTitle("取消预约")
						.setMessage("取消借阅预约,原因："+message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	}

	private void startRenewBook(BorrowInfo borrow) {
		try {
			apihelper.renewBook(borrow.getBarcode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startCancelBorrowBook(BorrowInfo borrow) {
		try {
			// Sends the item id together with the book type, turned into a string.
			apihelper.cancelBorrowOrderitem(borrow.getItemid(), String.valueOf(borrow.getBookType()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void startCancelReserveBook(BorrowInfo borrow) {
		try {
			apihelper.cancelReserveitem(borrow.getItemid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void startCancelPay4U(BorrowInfo borrow) {
		try {
			// A Pay4U cancel uses the record id, not the item id the other cancels send.
			apihelper.cancelPay4u(borrow.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRenew(BorrowInfo borrowInfo) {
		// A null item sends no request.
		if ( borrowInfo != null){
			startRenewBook(borrowInfo);
		}
	}

	@Override
	public void onreturnBook(BorrowInfo borrowInfo) {
	}

	@Override
	public void onCancelBook(BorrowInfo borrowInfo) {
		if ( borrowInfo != null ) {
			// btnAction picks the kind of cancel: 1 is a borrow, 2 is Pay4U and 3 is a
			// reservation. Any other value does nothing.
			switch ( borrowInfo.getBtnAction() ) {
			case 1:
				startCancelBorrowBook(borrowInfo);
				break;
			case 2:
				startCancelPay4U(borrowInfo);
				break;
			case 3:
				startCancelReserveBook(borrowInfo);
				break;
			}
		}
	}
	
	
	/**
	 * Copies only the bibliographic fields. Loan data such as dates and barcode does not go into
	 * the Book.
	 */
	public Book converToBook(BorrowInfo bi){
		Book book = new Book();
		book.setBookRecNo(bi.getBookrecno());
		book.setTitle(bi.getTitle());
		book.setSubject(bi.getSubject());
		book.setSummary(bi.getSummary());
		book.setLibcode(bi.getLibcode());
		book.setAuthor(bi.getAuthor());
		book.setBookjpgb(bi.getBookjpgb());
		book.setBookjpgs(bi.getBookjpgs());
		book.setPublisher(bi.getPublisher());
		book.setPubdate(bi.getPubdate());
		book.setIsbn(bi.getIsbn());
		book.setIssn(bi.getIssn());
		
		Log.e("converToBookget Title ", book.getTitle() + "");
		Log.e("convergetBookRecNo", book.getBookRecNo() + "");
		Log.e("converToBook", book.getIsbn() + "");
		Log.e("converToBook", book.getLibcode() + "");
		return book;
	}

	@Override
	public void onClickBookImg(BorrowInfo borrowInfo) {
		// Same as the item click, but without the book type 4 check, so tapping the cover always
		// opens details.
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		AppUtility.setCurrentBook(converToBook(borrowInfo));
		intent.putExtra("book", converToBook(borrowInfo));
		startActivity(intent);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request code 29 with RESULT_OK fetches the list again. Any other result leaves it
    	// as it is.
    	if ( requestCode == 29 ){
    		if ( resultCode == Activity.RESULT_OK ) {
    			apiRefresh();
    		}
    	}
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause under the same page name, so the analytics library
    	// counts time on this screen.
    	MobclickAgent.onPageStart("CurrentBorrowFragment");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("CurrentBorrowFragment");	
    }
    
    /**
     * 根据应还时间进行升序排序
     * */
    public class YMDReturnDateAscComparator implements Comparator<BorrowInfo>{
		@Override
		public int compare(BorrowInfo o1, BorrowInfo o2) {
			// Dates in the fixed-width, zero-padded "yyyy-MM-dd" form compare as strings in the
			// same order as the dates they stand for.
			return DateUtils.changDateFormat(o1.getReturndate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").compareTo(DateUtils.changDateFormat(o2.getReturndate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		}
    }

    /**
     * 根据应还时间进行降序排序
     * */
    public class YMDReturnDateDescComparator implements Comparator<BorrowInfo>{
    	
    	@Override
    	public int compare(BorrowInfo o1, BorrowInfo o2) {
    		// Swaps o1 and o2 from the ascending version, which reverses the order.
    		return DateUtils.changDateFormat(o2.getReturndate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").compareTo(DateUtils.changDateFormat(o1.getReturndate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    	}
    	
    }
    
    /**
     * 根据借书时间进行升序排序
     * */
    public class YMDLoanDateAscComparator implements Comparator<BorrowInfo>{
		@Override
		public int compare(BorrowInfo o1, BorrowInfo o2) {
			// Same day-string comparison as the due-date comparator, but on the loan date.
			return DateUtils.changDateFormat(o1.getLoandate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").compareTo(DateUtils.changDateFormat(o2.getLoandate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		}
    }

    /**
     * 根据借书时间进行降序排序
     * */
    public class YMDLoanDateDescComparator implements Comparator<BorrowInfo>{
    	
    	@Override
    	public int compare(BorrowInfo o1, BorrowInfo o2) {
    		// Swapped operands give newest loan day first.
    		return DateUtils.changDateFormat(o2.getLoandate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").compareTo(DateUtils.changDateFormat(o1.getLoandate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    	}
    }
}
