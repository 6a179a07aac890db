/*
 * An Android screen lists books open for online pre-order, one page of 10 at a time, filtered by a
 * class picked from a drop-down or by a title typed in the search box. initView wires the views
 * and asks for the class list; reaching the list bottom, a search or a class change starts a page
 * request through ApiHelper. onApiReturn appends the page it reads from AppUtility.getPayBooks()
 * to mockValues, the list the adapter shows, and clears isRequest once a page is short or empty,
 * which stops further loads. Each row's button opens a confirm dialog that sends a pre-order
 * request for that book.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.view.PopType;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.renlavan.sdll.mylib.listener.PageScrollListViewListener;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.renlavan.sdll.mylib.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @ClassName: PrePayBookOnLineActivity
 * @description 你选我买在线预购
 * 
 */
public class PrePayBookOnLineActivity extends MyActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	protected AQuery aq = null;
	// 界面控件
	private OnLineBookAdapter adapter;
	private LinearLayout btnBack;

	private TextView textTitle;
	private ImageView btnSearch;
	private EditText editSearch;
	SwipeListView listBook;
	// 类型
	private LinearLayout btnType;
	private TextView textType;
	private PopType popType;
	private AlertDialog dialog;
    private TextView tvPageInfo;

	/**
	 * Every loaded page accumulates here, and the adapter is handed this same list, so clearing it
	 * for a new search or class empties the rows on the next notify; item clicks also index into
	 * it.
	 */
	List<Pay4UBook> mockValues = new ArrayList<Pay4UBook>();
	private ApiHelper apiHelper; // 网络请求
	private SwipeRefreshLayout swipeLayout;
	private MyActivity act = null;
	// 类型名称
	private List<String> classesList = new ArrayList<String>();
	/**
	 * Set only when a class is picked in popType; the bottom listener compares it with "全部" to
	 * choose between the all-books query and the per-class query.
	 */
	private String currentCalsses;
	/**
	 * Starts at 0, the index updateClasses gives the "all" entry, so picking that first entry
	 * before any other change does not reload.
	 */
	private int selectPos;
	protected ProgressBar mProgressBar;
	private PageScrollListViewListener pageScrollListener;
	/**
	 * Page last requested; reset to 0 on a new search or class, and pre-incremented before each
	 * load-more request.
	 */
	private int curpage = 0;
	/**
	 * True while more pages may exist; cleared when a page has fewer than 10 items or none, which
	 * makes the bottom listener stop requesting.
	 */
	private boolean isRequest = true;
	AlertDialog.Builder builder;

	private void initView() {
		// 隐藏actionBar
		getActionBar().hide();
		// Created before requestPayBookClasses below, which calls into it at once.
		apiHelper = new ApiHelper(this, this, null);
		// 请求类型
		requestPayBookClasses();

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); // 获得SwipeRefreshLayout的实例
		swipeLayout.setOnRefreshListener(this); // 设置监听
		// 设置刷新时动画的颜色，可以设置4个
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
		textTitle = (TextView) findViewById(R.id.text_title);
         tvPageInfo = (TextView) findViewById(R.id.text_page_info);
		textTitle.setText("你选书我买单");
		// Builds popType and textType, which updateClasses fills when the class list arrives, so
		// this must be done before that reply is handled.
		initClasses();

        btnSearch = (ImageView) findViewById(R.id.btn_search);
        editSearch = (EditText) findViewById(R.id.edit_search_pre_book);
		listBook = (SwipeListView) findViewById(R.id.list_online_book);


		adapter = new OnLineBookAdapter(this);

		listBook.setAdapter(adapter);
		// With paging still open, a non-blank search box wins and asks for the next title page;
		// otherwise "全部" asks for the next all-books page and any other class for the next page of
		// that class. Each path pre-increments curpage, so after a reset to 0 the next request is
		// page 1.
		listBook.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("setOnBottomListener", "=========setOnBottomListener");
				try {
					if (isRequest) {
						String editSearchString= editSearch.getText().toString();
						if( StringUtils.isBlank(editSearchString))
						{ 
							if("全部".equals(currentCalsses))
							{
								apiHelper.queryPay4UOnlineBook(++curpage, 10);
							}else{
								requestPayBookByClass(currentCalsses, ++curpage);
							}
						}else{ 
							apiHelper.queryPay4UOnlineBookByTitle(editSearchString, ++curpage, 10);
						} 
						
					}else{
						mProgressBar.setVisibility(View.GONE);
						listBook.onBottomComplete();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
		listBook.onBottomComplete();

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrePayBookOnLineActivity.this.finish();
			}
		});

		// Blank text does nothing here. A search restarts at page 0, so the first result page is
		// requested as page 0 and the next bottom load as page 1.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String editSearchString= editSearch.getText().toString();
					if( !StringUtils.isBlank(editSearchString))
					{ 
						curpage = 0;
						apiHelper.queryPay4UOnlineBookByTitle(editSearch.getText().toString(), curpage, 10);
						mockValues.clear();
						isRequest=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Returning false lets the key still reach the EditText; checkSearch only warns about
		// empty text and starts no search.
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					checkSearch();
				}
				return false;
			}
		});

		listBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PrePayBookOnLineActivity.this,
						PrePayBookOnLineDetailsActivity.class);
				// The same position indexes mockValues, which the adapter also shows; putExtra
				// with a Pay4UBook compiles only if the type is Serializable or Parcelable.
				intent.putExtra("data", mockValues.get(position));
				startActivity(intent);
			}
		});
        
        // Page and count totals are pushed into this listener by initMock and onApiReturn.
        pageScrollListener = new PageScrollListViewListener(tvPageInfo, 1);
		listBook.setOnScrollListener(pageScrollListener);
		// Seeds the list from whatever AppUtility.getPayBooks() already holds when the screen
		// opens.
		initMock();

	}

	// 初始化类型数据
	private void initClasses() {
		btnType = (LinearLayout) findViewById(R.id.btn_right);
		textType = (TextView) findViewById(R.id.text_paybook_type);
		popType = new PopType(this);
		btnType.setOnClickListener(
			new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				popType.showAsDropDown(btnType);
			}
		});
		popType.setOnItemClickListener(
			new PopType.OnPoTypeItemClickListener() { 
			@Override
			public void onItemClick(int index) {
				// Choosing the class already selected changes nothing.
				if (selectPos != index) { 
					selectPos = index; 
					textType.setText(classesList.get(index));
					currentCalsses = classesList.get(index);
					curpage = 0;
					mockValues.clear();
					isRequest = true;
					try {
						// A type change requests data only while isRequest is true. isRequest is
						// reset above, so a new type loads even after a short page has arrived.
						if (isRequest) {
							String editSearchString= editSearch.getText().toString();
							if( StringUtils.isBlank(editSearchString))
							{ 
								adapter.setDataList(null);
								adapter.notifyDataSetChanged();
							
								if ("全部".equals(classesList.get(index))) {
									mProgressBar.setVisibility(View.VISIBLE);
									// The "全部" path pre-increments and asks for page 1, while the
									// class path below passes curpage unchanged, page 0.
									apiHelper.queryPay4UOnlineBook(++curpage, 10);
								}else{
									adapter.setDataList(null);
									adapter.notifyDataSetChanged();
									mProgressBar.setVisibility(View.VISIBLE);
									requestPayBookByClass(classesList.get(index),curpage);
								}
							}else{
								adapter.setDataList(null);
								adapter.notifyDataSetChanged();
								mProgressBar.setVisibility(View.VISIBLE);
								apiHelper.queryPay4UOnlineBookByTitle(editSearchString, ++curpage, 10);
							} 
						}else{
							mProgressBar.setVisibility(View.GONE);
							listBook.onBottomComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void requestPayBookByClass(String type, int page) {
		try {
			apiHelper.queryPay4ClassesBook(type,page, 10) ;
			} catch (JSONException e) {
			e.printStackTrace();
			} 

	}

	/**
	 * Replaces the adapter made in initView with one bound to mockValues and shows a toast when
	 * nothing is held yet.
	 */
	private void initMock() {
		mockValues.addAll(AppUtility.getPayBooks().getItems());
		if (mockValues.size() == 0) {
			Toast.makeText(PrePayBookOnLineActivity.this, "暂无数据",
					Toast.LENGTH_SHORT).show();
		}
		adapter = new OnLineBookAdapter(this);
		adapter.setDataList(mockValues);
		listBook.setAdapter(adapter);
		// 设置总页数
		 if (pageScrollListener != null) {
			 pageScrollListener.setPageCounts(10);
			// 加载更多，其他页数
			int totalPages = AppUtility.getPayBooks().getTotalPages();
			int totalCounts = AppUtility.getPayBooks().getTotalCounts();
			 // Without a page total the count is rounded up to pages of 10: 23 books gives 23 / 10
			 // = 2 plus 1 for the remainder 3, so 3 pages; 20 gives exactly 2.
			 if (totalPages == 0 && totalCounts > 0) {
				totalPages = totalCounts / 10;
				if(totalCounts % 10 > 0){
					totalPages++;
				}
			 }
			pageScrollListener.setTotalCounts(totalCounts);
			pageScrollListener.setTotalPages(totalPages);
		 } 
	}

	private void requestPayBookClasses() {
		try {
			apiHelper.queryPay4Classes();
			} catch (JSONException e) {
			e.printStackTrace();
			} 
	}

	/**
	 * setContentView has to come first because initView looks up every view by id in that layout.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		// 重要！首先设置contentView
		setContentView(getContainerView());
		// 再后初始化View
		initView();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_pre_pay_bookstore_online;
	}

	/**
	 * Only warns when the box is empty; a non-empty box leaves the search to the search button.
	 */
	private void checkSearch() {
		String text = editSearch.getText().toString();
		if (text == null || "".equals(text) || text.length() == 0) {
			Toast.makeText(PrePayBookOnLineActivity.this, "请输入要搜索的书名",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Pull-to-refresh fetches nothing; it rebinds the rows already in mockValues and stops both
	 * spinners.
	 */
	@Override
	public void onRefresh() {
		mProgressBar.setVisibility(View.VISIBLE);
		
		adapter.setDataList(mockValues);
		adapter.notifyDataSetChanged();

		swipeLayout.setRefreshing(false);
		mProgressBar.setVisibility(View.GONE);
		listBook.onBottomComplete();
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		
		// For handles 158 or 159 only a successful reply is acted on; a failure leaves the list
		// and spinner as they were.
		if (handle == 158
                || handle == 159) {
            if (success == 1) {
            	Log.e("onApiReturn", message);
				List<Pay4UBook> items = AppUtility.getPayBooks().getItems();
				if (items != null && items.size() > 0) {
					// A page shorter than 10 is taken as the last one: 7 items are still shown,
					// then paging stops and the "no more" toast appears.
					if (items.size() < 10) {
						isRequest=false;  
					}  
					// Checked before addAll, so the list jumps to the top only when this page is
					// the first one after a reset.
					boolean firstPage = mockValues.isEmpty();
					mockValues.addAll(items); 
					adapter.setDataList(mockValues);
					adapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.GONE);
					if (firstPage) {
						listBook.setSelection(0);
					}
					listBook.onBottomComplete();
					if(!isRequest){
						Toast.makeText(PrePayBookOnLineActivity.this, "没有更多参加活动的书啦!",
								Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// An empty page also ends paging and keeps the rows already loaded.
					adapter.setDataList(mockValues);
					adapter.notifyDataSetChanged();
					isRequest=false;
					mProgressBar.setVisibility(View.GONE);
					listBook.setSelection(0); 
					listBook.onBottomComplete();
				}
					if (pageScrollListener != null) {
								pageScrollListener.setPageCounts(10);
								// 加载更多，其他页数
						        int totalPages = AppUtility.getPayBooks().getTotalPages();
						        int totalCounts = AppUtility.getPayBooks().getTotalCounts();
					 // Same rounding as initMock: a total count of 41 with no page total yields 4
					 // + 1 = 5 pages.
					 if (totalPages == 0 && totalCounts > 0) {
						totalPages = totalCounts / 10;
							if (totalCounts%10>0) { 
								totalPages = totalPages + 1;
							} 
					     	} 
			 		     pageScrollListener.setTotalCounts(totalCounts);
					     pageScrollListener.setTotalPages(totalPages);  
		         }

			} 
		}else if (handle == 162) { 
			mProgressBar.setVisibility(View.GONE);
			if (success == 1) {
				updateClasses();
			}else {
				new AlertDialog.Builder(this).setTitle("你选书，我买单")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
		}else if (handle == 161) {
			mProgressBar.setVisibility(View.GONE);
			new AlertDialog.Builder(this).setTitle("你选书，我买单")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		}
	}

	
	// 更新类型
	private void updateClasses() {
		// Rebuilds the list with the "all" label at index 0 followed by the fetched classes, so
		// popType indices line up with classesList and selectPos 0.
		List<String> templist = AppUtility.getPayBookClasses().getItems();
		classesList.clear();
		if (classesList != null) {
			classesList.addAll(templist); 
			classesList.add(0, getResources().getString(R.string.all));
		} else {
			classesList = new ArrayList<String>();
		 
			classesList.add(getResources().getString(R.string.all));
			
		}
		popType.addItems(classesList);
		textType.setText(classesList.get(0));
	}

	/**
	 * Rows come from dataList, which is held by reference; setDataList(null) makes getCount return
	 * 0 until a list is set again.
	 */
	public class OnLineBookAdapter extends BaseAdapter {

		List<Pay4UBook> dataList = new ArrayList<Pay4UBook>();
		private LayoutInflater inflater;

		public OnLineBookAdapter(Context context) {
			inflater = LayoutInflater.from(context); 
		}
 
		@Override
		public int getCount() {
			// A null list counts as empty, so a list set to null shows no rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Pay4UBook getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the ViewHolder is built once per inflated view and reused from
			// its tag.
			Pay4UBook pay4uBook = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_pre_pay_book_online_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageBook = (ImageView) convertView.findViewById(R.id.image_online_book_item);
				viewHolder.textBookName = (TextView) convertView.findViewById(R.id.text_online_item_book_name);
				viewHolder.textBookPublisher = (TextView) convertView.findViewById(R.id.text_online_item_book_publisher);
				viewHolder.textBookAuther= (TextView) convertView.findViewById(R.id.text_online_item_book_auther);
				viewHolder.textBookIsbn= (TextView) convertView.findViewById(R.id.text_online_item_book_isbn);
				viewHolder.textRemainNumber= (TextView) convertView.findViewById(R.id.text_online_item_book_remain_number);
				viewHolder.textStockNoneDesc= (TextView) convertView.findViewById(R.id.text_online_item_book_nonestock); 
				viewHolder.btnSeeBook = (Button) convertView.findViewById(R.id.btn_see_book);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AQuery aq3 = aq2.recycle(convertView);
			String sImage = pay4uBook.getBookjpgb();
			// Only a non-empty path starting with "/" is appended to the base image URL; anything
			// else shows the no_img drawable.
			if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
				aq3.id(R.id.image_online_book_item)
				.progress(R.id.progressBar)
				.image(imgUrl, false, false);
			} else {
				aq3.id(R.id.image_online_book_item)
				.progress(R.id.progressBar)
				.image(R.drawable.no_img);
				}
			
			viewHolder.textBookName.setText(pay4uBook.getTitle());
			viewHolder.textBookPublisher.setText(pay4uBook.getPublisher());
			viewHolder.textBookAuther.setText(pay4uBook.getAuthor());
			viewHolder.textBookIsbn.setText(pay4uBook.getIsbn()); 
			int totalint=pay4uBook.getTotal();
			int doneint=pay4uBook.getDone();
			// Remaining places are total minus done minus reserved, floored at 0: total 10, done
			// 4, reserved 3 gives 3; total 5, done 4, reserved 3 gives -2, shown as 0. The "-+" is
			// a minus followed by a unary plus.
			int remainint =totalint-doneint-+pay4uBook.getReservenum();
			if(remainint<=0) remainint=0 ;
			viewHolder.textRemainNumber.setText("剩余名额："+remainint);
			
			// The out-of-stock note shows only while places remain and stock is 0, and is hidden
			// again otherwise because the view may be recycled.
			if(remainint>0 && pay4uBook.getStock()==0){
				viewHolder.textStockNoneDesc.setVisibility(View.VISIBLE); 
			}else{
				viewHolder.textStockNoneDesc.setVisibility(View.GONE); 
			}
 
			// A fresh listener is set on every bind so a recycled button carries its current row
			// position.
			viewHolder.btnSeeBook.setOnClickListener(new lvButtonListener(position));
			return convertView;
		}

		public List<Pay4UBook> getDataList() {
			return dataList;
		}

		public void setDataList(List<Pay4UBook> dataList) {
			this.dataList = dataList;
		}

		class ViewHolder {
			ImageView imageBook;
			TextView textBookName;
			TextView textBookPublisher;
			TextView textBookIsbn;
			TextView textBookAuther;
			TextView textRemainNumber;
			TextView textStockNoneDesc;
			Button btnSeeBook; 
		}

		class lvButtonListener implements View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				// 请求数据，预定图书
				onlinePreBook(position);
				}
		}
	}
	
	/**
	 * Keeps the built dialog in the dialog field so both buttons can dismiss it; the message uses
	 * the same remaining-places and stock rule as the row's note.
	 */
	private void onlinePreBook(final int position) {
		LayoutInflater inflater = LayoutInflater.from(this);
		builder = new AlertDialog.Builder(this);
		View view = inflater.inflate(R.layout.dialog_return_book, null);
		Button btnBack = (Button) view.findViewById(R.id.btn_dialog_back);
		Button btnConfirmed = (Button) view.findViewById(R.id.btn_dialog_confirmed);
		TextView textMessage = (TextView) view.findViewById(R.id.text_status_msg);

		// 设置事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Pay4UBook  mbook = adapter.getItem(position);
		int totalint=mbook.getTotal();
		int doneint=mbook.getDone();
		int remainint =totalint-doneint-+mbook.getReservenum();
		if(remainint<=0) remainint=0 ;
		 if(remainint>0 && mbook.getStock()==0)
		 {
			 textMessage.setText("您确定要借阅该书吗？该书目前缺货，需要进行补货或者从其他地点调拨，等待时间较长。借阅成功后要按时还书！");
		 }else{
			 textMessage.setText("您确定要借阅该书吗？借阅成功后要按时还书！");
		 }
		 btnConfirmed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The item is read again at click time from the adapter; the pre-order request
				// goes out only when it is non-null, and the dialog then closes, whether or not a
				// request was sent.
				if (position >= 0) {
					Pay4UBook  book1 = adapter.getItem(position);
					if (book1 != null) {
						try {
							apiHelper.queryPay4UOnlinePre(book1.getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			   dialog.dismiss();
			}	}	});
		 builder.setView(view);
		 dialog = builder.create();
		 dialog.show();
	}
	
}
