/*
 * Shows a paged grid of books for the reader's study-room library, with pull-down to reload and
 * pull-up for the next page. initData asks for books at once when AppUtility already holds a study
 * room with a non-empty libid. Otherwise it requests the study room, and with no user it first
 * tries a saved-account login or opens LoginActivity. Replies come back through onApiReturn, which
 * chains the steps: a login reply leads to requestMyStudy, a study-room reply to requestLastBooks,
 * and a book-list reply to updateBooks. Loaded pages pile up in tempList, which backs both the
 * adapter and item clicks.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.adapter.ShowBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShowBookActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private PullToRefreshGridView gridShowBook;
	private ShowBooksAdapter adapter;
	private List<BookList> tempList = new ArrayList<BookList>();
	private ApiHelper apihelper;
	private ProgressBar progress;
	/**
	 * loginCode records why a login was started, and 5 makes a successful login retry the
	 * study-room query; pageNo starts at 1 and pageSize is the page length sent with each query.
	 */
	private int loginCode,pageNo = 1, pageSize = 10;



	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_show_book;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		gridShowBook = (PullToRefreshGridView) findViewById(R.id.grid_show_book);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("晒书");
		
		apihelper = new ApiHelper(this, this, progress);
		
		adapter = new ShowBooksAdapter(this);
		gridShowBook.setAdapter(adapter);
		
		if (AppUtility.myStudyMo != null && AppUtility.myStudyMo.getLibid() != null && !"".equals(AppUtility.getMyStudyMo().getLibid())) {
			LogUtil.e("myStudyMo", AppUtility.getMyStudyMo().getLibid());
			requestLastBooks(AppUtility.getMyStudyMo().getLibid());
		} else {
			requestMyStudy();
		}
	}

	/**
	 * 请求自习室数据
	 */
	private void requestMyStudy() {
		if (AppUtility.user != null) {
			try {
				apihelper.getMyStudy(AppUtility.user.getUserId());
			} catch (Exception e) {
			}
		} else {
			tryLogin(5);
		}
	}
	
	/**
	 * 尝试自动登录
	 * 
	 * @param code
	 */
	private void tryLogin(int code) {
		// Stored first so the later login reply and the LoginActivity request can tell this flow
		// apart.
		loginCode = code;
		if (AppUtility.checkMyAccount()) {
			try {
				apihelper.startLoginApi(AppUtility.getAccountName(),
						AppUtility.getAccountPwd());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			doLogin();
		}
	}

	/**
	 * 跳转到手动登录
	 * 
	 */
	private void doLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The same code is passed both as the extra and as the request code.
		intent.putExtra("loginType", loginCode);
		startActivityForResult(intent, loginCode);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);

		gridShowBook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Clearing tempList and resetting pageNo to 1 before the request makes the reply
				// replace the grid instead of adding to it.
				tempList.clear();
				pageNo = 1;
				if (AppUtility.myStudyMo != null&&AppUtility.myStudyMo.getLibid()!=null&&!"".equals(AppUtility.getMyStudyMo().getLibid()))
					requestLastBooks(AppUtility.getMyStudyMo().getLibid());
				else
					requestMyStudy();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// pageNo is raised before the call, so the query fetches the next page, and
				// updateBooks then appends it to what is shown.
				pageNo++;
				requestLastBooks(AppUtility.getMyStudyMo().getLibid());
			}

		});
		
		gridShowBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShowBookActivity.this,ShowBookDetailsActivity.class);
				// position indexes tempList, the same list given to the adapter, so the clicked
				// cell and the book passed on agree.
				intent.putExtra("bookList",(Serializable)tempList.get(position));
				intent.putExtra("edit", false);
				startActivity(intent);				
			}
		});
		
		
	}

	private void requestLastBooks(String libId) {
		try {
			// Asks for page pageNo of pageSize items for this library; the other arguments are
			// fixed values.
			apihelper.queryBookList("",libId, "", "6",
					"", pageNo, pageSize);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		if(handle == 163){
			if(success == 1){
				requestLastBooks(AppUtility.getMyStudyMo().getLibid());
			}else{
				StringUtils.showMsg(ShowBookActivity.this, string);
			}
		}
		if (handle == 166) {
			gridShowBook.onRefreshComplete();
			if(success == 1){
				updateBooks();
			}else{
				StringUtils.showMsg(ShowBookActivity.this, string);
			}
		}
		if(handle == 101){
			// A result of 1 or 104 counts as logged in; on 101 the message is shown and manual
			// login is opened.
			if (success == 1 || success == 104) {// 成功或已登录
				if (5 == loginCode) {
					requestMyStudy();// 重新查询信息
				}
			} else if (success == 101) {
				Toast.makeText(this, string, Toast.LENGTH_LONG).show();
				doLogin();
			}
		}
	}
	
	/**
	 * 更新热门书籍
	 */
	private void updateBooks() {
		List<BookList> bookLists = AppUtility.getBookLists().getBooks();
		if (bookLists != null) {
			// A page shorter than pageSize marks the last page: with pageSize 10, a reply of 7
			// books turns pulling off entirely, while exactly 10 leaves pull-up on for the next
			// page.
			if(pageSize>bookLists.size()){
				gridShowBook.setMode(PullToRefreshBase.Mode.DISABLED);
			}else{
				gridShowBook.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			tempList.addAll(bookLists);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}
	}

}
