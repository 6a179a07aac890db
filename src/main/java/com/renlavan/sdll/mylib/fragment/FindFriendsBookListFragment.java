/*
 * Shows other users' book lists in a pull-to-refresh list, sorted by distance (type 3), popularity
 * (2) or time (1). One of three flags records the current sort. Tapping a sort button restyles the
 * buttons, clears both tempList and the shared map book-list collection, and requests page 1.
 * ApiHelper reports back through onApiReturn, where handle 165 appends the rows it fetched via
 * updateBookList. Pulling down restarts at page 1 and pulling up loads the next page. Tapping an
 * item opens the detail screen with code 17, and an OK result reloads every loaded page in one
 * request.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.adapter.FriendsBookListAdapter;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * 发现:附近书友
 * 
 */
public class FindFriendsBookListFragment extends SuperFrament {
	/** 列表 **/
	private PullToRefreshListView listFriends;
	/**
	 * The ListView inside listFriends. Item clicks subtract one from the position before indexing
	 * tempList.
	 */
	private ListView list;
	private FriendsBookListAdapter adapter;
	/**
	 * Built in initData with the progress bar, so findView must run first. Its results arrive in
	 * onApiReturn.
	 */
	private ApiHelper apihelper;

	private ProgressBar progress;
	private TextView textLocation;
	private LinearLayout btnChangeLocation;

	private Button btnLastDistance;
	private Button btnHot;
	private Button btnLastest;

	/** Fragment加载部分 **/
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_book_lists,
					container, false);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lastest_distance_book_list:
			 // Distance selected: the left button is filled and the other two are drawn as
			 // outlines.
			 btnLastDistance.setBackgroundResource(R.drawable.bg_round_left_color_a0a0a0);
			 btnHot.setBackgroundResource(R.drawable.bg_color_f7f7f7_line_a0a0a0);
			 btnLastest.setBackgroundResource(R.drawable.bg_round_right_color_f7f7f7f_line_a0a0a0);
			btnLastest.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			btnHot.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			btnLastDistance.setTextColor(getResources().getColor(R.color.white));
			isLastestDistance = true;
			isHot = false;
			isLastest = false;
			// Both stores are emptied before page 1 is requested, so rows from the previous sort
			// are not mixed in.
			tempList.clear();
			AppUtility.getMapStudyBookLists().getBookLists().clear();
			pageNo = 1;
			requestBookList(libid, 3, pageNo, pageSize);
			break;
		case R.id.btn_lastest_book_list_hot:
			 btnLastDistance.setBackgroundResource(R.drawable.bg_round_left_color_f7f7f7_line_a0a0a0);
			 btnHot.setBackgroundResource(R.drawable.bg_color_a0a0a0_line_a0a0a0);
			 btnLastest.setBackgroundResource(R.drawable.bg_round_right_color_f7f7f7f_line_a0a0a0);
			btnLastDistance.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			btnHot.setTextColor(getResources().getColor(R.color.white));
			btnLastest.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			isLastestDistance = false;
			isHot = true;
			isLastest = false;
			tempList.clear();
			AppUtility.getMapStudyBookLists().getBookLists().clear();
			pageNo = 1;
			requestBookList(libid, 2, pageNo, pageSize);
			break;
		case R.id.btn_lastest_book_list:
			 btnLastDistance.setBackgroundResource(R.drawable.bg_round_left_color_f7f7f7_line_a0a0a0);
			 btnHot.setBackgroundResource(R.drawable.bg_color_f7f7f7_line_a0a0a0);
			 btnLastest.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
			btnLastest.setTextColor(getResources().getColor(R.color.white));
			btnHot.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			btnLastDistance.setTextColor(getResources().getColor(R.color.color_a0a0a0));
			isLastestDistance = false;
			isHot = false;
			isLastest = true;
			tempList.clear();
			AppUtility.getMapStudyBookLists().getBookLists().clear();
			pageNo = 1;
			requestBookList(libid, 1, pageNo, pageSize);
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		textLocation = (TextView) rootView.findViewById(R.id.text_find_location);
		btnChangeLocation = (LinearLayout) rootView
				.findViewById(R.id.btn_change_location);
		listFriends = (PullToRefreshListView) rootView
				.findViewById(R.id.list_book_friends);
		
		btnLastDistance = (Button) rootView.findViewById(R.id.btn_lastest_distance_book_list);
		btnHot = (Button) rootView.findViewById(R.id.btn_lastest_book_list_hot);
		btnLastest = (Button) rootView.findViewById(R.id.btn_lastest_book_list);
		
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);

	}

	/**
	 * The user's own study id, read from AppUtility.getMyStudyMo in initData and sent with every
	 * list request.
	 */
	private String libid;
	/**
	 * Set by tryLogin. It is used as the login screen's request code and "loginType" extra, and
	 * handle 101 in onApiReturn checks it.
	 */
	private int loginCode;
	/** 当前页 **/
	private int pageNo = 1;
	/** 每页 **/
	private int pageSize = 10;
	/** 最近一次请求的条数 **/
	private int requestedSize = pageSize;
	/** 当前是否最新距离 **/
	private boolean isLastestDistance = false;
	/** 当前是否 最新 **/
	private boolean isLastest = false;
	/** 当前是否最热 **/
	private boolean isHot = false;
	
	@Override
	public void initData() {
		// The inner list, adapter and API helper must exist before the first request is made
		// below.
		apihelper = new ApiHelper(this, getActivity(), progress);
		list = listFriends.getRefreshableView();
		adapter = new FriendsBookListAdapter(getActivity());
		list.setAdapter(adapter);
		if (AppUtility.getMyStudyMo()!=null) {
			libid = AppUtility.getMyStudyMo().getLibid();
		} else {
			libid = "";
		}
		// Behaves like a tap on the distance button: it sets the flags and loads page 1 sorted by
		// distance.
		onClick(btnLastDistance);
	}

	/** 获取书单 **/
	private void requestMyStudy() {
		// Without a logged-in user, goes through tryLogin with code 30. After a successful login,
		// handle 101 switches MainActivity to fragment 30.
		if (AppUtility.user != null) {
			try {
				apihelper.getMyStudy(AppUtility.user.getUserId());
			} catch (Exception e) {
			}
		} else {
			tryLogin(30);
		}
	}

	/** 试着登录 并且跳转 **/
	private void tryLogin(int code) {
		loginCode = code;
		// With a stored account, logs in through the API, which answers as handle 101. Otherwise
		// it opens LoginActivity directly.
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

	/** 执行登录 **/
	private void doLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("loginType", loginCode);
		startActivityForResult(intent, loginCode);

	}

	@Override
	public void setListener() {

		btnChangeLocation.setOnClickListener(this);
		btnLastDistance.setOnClickListener(this);
		btnHot.setOnClickListener(this);
		btnLastest.setOnClickListener(this);
		listFriends.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A refresh starts again at page 1 and empties the accumulated rows first. If none
				// of the three flags is set, no request is sent.
				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyBookLists().getBookLists().clear();
				if (isLastestDistance) {
					requestBookList(libid, 3, pageNo, pageSize);
				}  else if (isHot) {
					requestBookList(libid, 2, pageNo, pageSize);
				} else if (isLastest) {
					requestBookList(libid, 1, pageNo, pageSize);
				}
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number is advanced before the request. A failure undoes it, either in
				// requestBookList's catch or in handle 165 of onApiReturn.
				pageNo += 1;
				if (isLastestDistance) {
					requestBookList(libid, 3, pageNo, pageSize);
				} else if (isHot) {
					requestBookList(libid, 2, pageNo, pageSize);
				} else if (isLastest) {
					requestBookList(libid, 1, pageNo, pageSize);
				}
			}

		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), MyListDetailActivity.class);
				// The clicked list is passed as a Serializable, along with the owner's libid from
				// that list.
				intent.putExtra("bookList", (Serializable)tempList.get(position-1));
				intent.putExtra("type", "findBookList");
				intent.putExtra("otherlibid", tempList.get(position-1).getLibid());
				// Started from the activity, not this fragment. FindFragment forwards request code
				// 17 back here.
				getActivity().startActivityForResult(intent, 17);
				
			}
			
		});

	}

	/**
	 * 根据请求类型查询他人的书单列表
	 * 
	 * @param libId
	 *            我的libid
	 * @param type
	 *            要查询的类型 3位置，2热度，1时间
	 * @param pageNo
	 * @param pageNum
	 * 
	 */
	private void requestBookList(String libId, int type, int pageNo,
			int pageNum) {
		// Recorded so updateBookList can tell whether a full page came back.
		requestedSize = pageNum;
		try {
			apihelper.queryOtherShelfList(libId, type,MainApplication.currentLocation.getLatitude(),MainApplication.currentLocation.getLongitude(),
					pageNo, pageNum);
		} catch (Exception e) {
			listFriends.onRefreshComplete();
			// The page is rolled back only for a failed request for the current page beyond the
			// first. Example: a pull-up to page 3 throws, so pageNo returns to 2. The reload in
			// onActivityResult passes page 1, so it never rolls back.
			if (pageNo > 1 && pageNo == this.pageNo) {
				this.pageNo--;
			}
		}
	}
	
	/**
	 * Rows accumulated across pages. It is the adapter's data and is indexed by item clicks.
	 */
	private List<MyStudyBookList> tempList = new ArrayList<MyStudyBookList>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 17:
			// Reloads everything shown in one request for page 1 with size pageNo*pageSize.
			// Example: 3 pages of 10 gives one request for 30 rows, and pageNo stays 3, so the
			// next pull-up asks for page 4 with size 10.
			if (getActivity().RESULT_OK == resultCode) {// 加载对应类型的书单
				tempList.clear();
				AppUtility.getMapStudyBookLists().getBookLists().clear();
				if (isLastestDistance) {
					requestBookList(libid, 3, 1, pageNo*pageSize);
				} else if (isHot) {
					requestBookList(libid, 2, 1, pageNo*pageSize);
				} else if (isLastest) {
					requestBookList(libid, 1, 1, pageNo*pageSize);
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		listFriends.onRefreshComplete();
		// After a successful 163 reply, sets the distance sort and requests the current page.
		if (handle == 163) {
			if (success == 1) {
				isLastestDistance = true;
				requestBookList(libid,3, pageNo, pageSize);
			} else {
				StringUtils.showMsg(getActivity(), message);
			}
		}
		if (handle == 165) {// 根据请求类型查询他人的书单列表
			 if(success == 1){
				 updateBookList();
			 }else{
				 // On failure, steps back from a later page and allows loading in both directions.
				 // On page 1, only pull-down stays available.
				 if(pageNo > 1){
					 pageNo --;
					 listFriends.setMode(PullToRefreshBase.Mode.BOTH);
				 }else{
					 listFriends.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				 }
				 StringUtils.showMsg(getActivity(), message);
			 }
		}
		if (handle == 101) {

			// Login replies 1 and 104 count as success. Reply 101 shows the message and opens the
			// login screen.
			if (success == 1 || success == 104) {
				if (30 == loginCode) {
					((MainActivity) getActivity())
							.doSwitchFragment(30);
				}

			} else if (success == 101) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				doLogin();
			}

		}

	}
	
	
	/** 更新列表 **/
	private void updateBookList() {
		// The fetched page is read from AppUtility.getMyStudyBookLists and appended both to
		// tempList and to the shared map collection.
		List<MyStudyBookList> bookLists = AppUtility.getMyStudyBookLists()
				.getBookLists();
		if (bookLists != null) {
			// A full page means more rows may exist, so pull-up stays enabled. Example: 10 of 10
			// rows sets BOTH, while 7 rows allows pull-down only.
			if (bookLists.size() == requestedSize) {
				listFriends.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listFriends.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			tempList.addAll(bookLists);
			AppUtility.getMapStudyBookLists().getBookLists().addAll(bookLists);
			adapter.setData(tempList);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindFriendsBookListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFriendsBookListFragment");
	}
}
