/*
 * Shows paged results of an advanced search of the book collection, driven by criteria from the
 * launching Intent, with a page-info label kept by PageScrollListViewListener. updateUI reads
 * AppUtility's stored query and appends its items to tempList. It also passes the page size and
 * the total counts to the scroll listener. Pull-down restarts at page 1, and pull-up requests the
 * next page through ApiHelper. onApiReturn stops the spinner and appends the new page. Tapping a
 * row opens BookDetailActivity with that book.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.renlavan.sdll.mylib.adapter.SearchBookAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.listener.PageScrollListViewListener;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvancSearchResultActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView tvPageInfo;
	private PullToRefreshListView pullListView;
	private ListView bookList;
	private SearchBookAdapter adapter;
	private PageScrollListViewListener pageScrollListener;
	private ProgressBar progress;
	
	private List<Book> tempList=new ArrayList<Book>();
	private int pageIndex=1;
	private int pageCounts=20;
	private String title;
	private String isbn;
	private String author;
	private String publisher;
	private String pubdate;
	
	private ApiHelper apiHelper;
	
	@Override
	protected void init(Bundle savedInstanceState){
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
		// updateUI runs last so that pageScrollListener, created in setListener, already exists
		// and receives the totals from the stored query.
		updateUI();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_search_result;
	}
	
	private void findView(){
		btnBack=(ImageView) findViewById(R.id.btn_menu_left);
		textTitle=(TextView) findViewById(R.id.text_title);
		pullListView=(PullToRefreshListView) findViewById(R.id.list_search_book);
		tvPageInfo=(TextView) findViewById(R.id.text_page_info);
		progress=(ProgressBar) findViewById(R.id.progressBar);
	}
	
	private void initData(){
		Intent intent=getIntent();
		if(intent!=null){
			if(intent.hasExtra("title")){
				title=intent.getStringExtra("title");
			}
			if(intent.hasExtra("author")){
				author=intent.getStringExtra("author");
			}
			if(intent.hasExtra("isbn")){
				isbn=intent.getStringExtra("isbn");
			}
			if(intent.hasExtra("publisher")){
				publisher=intent.getStringExtra("publisher");
			}
			if(intent.hasExtra("pubdate")){
				pubdate=intent.getStringExtra("pubdate");
			}
		}
		getActionBar().hide();
		textTitle.setText("搜索结果");
		bookList=pullListView.getRefreshableView();
		adapter=new SearchBookAdapter(this);
		bookList.setAdapter(adapter);
		
		apiHelper=new ApiHelper(this, this, progress);
	}
	private void setListener(){
		btnBack.setOnClickListener(this);
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The list position is shifted down by one before indexing tempList, so position 1
				// is the first book. The book goes both into AppUtility and into the Intent.
				AppUtility.setCurrentBook(tempList.get(position-1));
				Intent intent=new Intent(AdvancSearchResultActivity.this,BookDetailActivity.class);
				intent.putExtra("book", (Serializable)tempList.get(position-1));
				startActivity(intent);	
			}
			
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
				//当重新下拉查询时，清空当前数据
				tempList.clear();
				//重新请求，将页码重设为1，在底部继续翻页时，再加1
				pageIndex=1;
				// Clearing tempList and resetting pageIndex before the request makes the reply
				// start a new list instead of being appended to the old one.
				requestSearch(title, author, isbn, publisher, pubdate,pageIndex, pageCounts);
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				requestSearch(title, author, isbn, publisher, pubdate,pageIndex, pageCounts);
			}
			
		});
		// tvPageInfo is handed to the scroll listener, which gets its page size and totals from
		// updateUI.
		pageScrollListener=new PageScrollListViewListener(tvPageInfo);
		bookList.setOnScrollListener(pageScrollListener);
	}
	
	private void requestSearch(String title,String author,String isbn,String publisher,String pubdate,int pageIndex,int pageCounts){
		// The search runs only if some criterion is non-null and non-empty. Note that
		// requestAdvanceSearch takes isbn last, after pubdate.
		if((title!=null&& !"".equals(title))||(author!=null&& !"".equals(author))||(isbn!=null&& !"".equals(isbn))||
				(publisher!=null&&!"".equals(publisher))||(pubdate!=null&&!"".equals(pubdate))){
			try {
				apiHelper.requestAdvanceSearch(title, author, publisher, pubdate, isbn,pageIndex, pageCounts);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else{
			StringUtils.showMsg(this, "请至少输入一个类型的关键字");
		}
	}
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

	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
			// Only handle 168 is acted on. The spinner stops whatever the outcome, and the list
			// grows only when success is 1.
			if(handle==168){
				pullListView.onRefreshComplete();
				if(success==1){
					updateUI();
				}else{
					StringUtils.showMsg(this, "未查询到该类图书");
				}
			}
	}

	
	private void updateUI(){
		List<Book> temp=AppUtility.getQueryBook().getItems();
		if(temp!=null){
			//由于不知道查询结果是否已经到底，所以刚开始为双向刷新
			if(temp.size()==pageCounts){
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				//如果一页数据量不足一页长度，说明已经到底了
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			tempList.addAll(temp);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}
		// This guard matters only if updateUI runs before setListener has created the listener.
		if(pageScrollListener!=null){
			pageScrollListener.setPageCounts(pageCounts);
			int totalPages=AppUtility.getQueryBook().getTotalPages();
			int totalCounts=AppUtility.getQueryBook().getTotalCounts();
			//总页数缺失时，按每页条数由总条数算出
			if(totalPages==0&&totalCounts>0){
				totalPages=totalCounts/pageCounts;
				if(totalCounts%pageCounts>0){
					totalPages=totalPages+1;
				}
			}
			pageScrollListener.setTotalCounts(totalCounts);
			pageScrollListener.setTotalPages(totalPages);	
		}
	}
}
