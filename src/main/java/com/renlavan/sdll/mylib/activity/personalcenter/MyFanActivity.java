/*
 * Lists the user's fans as study entries in a pull-to-refresh list, paged ten at a time through
 * ApiHelper's study-collect request. Each resume and each pull down clears the rows gathered so
 * far and asks for page 1; a pull up asks for the next page. Replies come back through
 * onApiReturn. It appends the page held by AppUtility's study list collection and decides whether
 * more pages can be pulled. Tapping a row opens the study detail screen with that entry.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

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
import com.renlavan.sdll.mylib.activity.StudyInfoActivity;
import com.renlavan.sdll.mylib.adapter.FindStudyAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.StudyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的粉丝界面
 */
public class MyFanActivity extends MyActivity implements View.OnClickListener,
		FindStudyAdapter.DeleteFavListener {
	private ImageView bgtnBack;
	private TextView textTitle;
	private ListView myfanList;
	private ProgressBar progress;
	private ApiHelper apihelper = null;
	private PullToRefreshListView pullListView;
	private FindStudyAdapter adapter;
	private List<StudyInfo> studyList;
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Rows from all pages loaded since the last reset, in arrival order. It backs the adapter and
	 * is the source for item clicks.
	 */
	private List<StudyInfo> tempList = new ArrayList<StudyInfo>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			this.finish();
			break;
		default:
			break;
		}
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
		return R.layout.activity_my_fan;
	}

	public void findView() {
		bgtnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_my_fan);
		myfanList = pullListView.getRefreshableView();
		progress = (ProgressBar) findViewById(R.id.progressBar);

		// Same adapter as the focus screen, but with collect mode off.
		adapter = new FindStudyAdapter(this, this);
		adapter.setIsCollect(false);
		adapter.setShowDistance(false);
		adapter.setFindMode(false);
		myfanList.setAdapter(adapter);
	}

	public void initData() {
		getActionBar().hide();
		this.apihelper = new ApiHelper(MyFanActivity.this, MyFanActivity.this,
				progress);

		textTitle.setText(getResources().getString(R.string.fan));
	}

	public void setListener() {
		this.bgtnBack.setOnClickListener(this);
		myfanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyFanActivity.this,
						StudyInfoActivity.class);
				// position counts the header row that the pull-to-refresh list puts above the
				// items, so position - 1 is the index into tempList.
				intent.putExtra("study", (Serializable) tempList
						.get(position - 1));
				startActivity(intent);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				// Cleared before the request because updateUI only appends; without this, page 1
				// would be added after the old rows.
				tempList.clear();
				requestStudyCollect(pageNo, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				requestStudyCollect(pageNo, pageSize);
			}
		});
	}

	@Override
	public void deleteFav(StudyInfo studyInfo, int pos) {
		// The removal is sent through requestFavPraise, keyed by the entry's library id and the
		// current user. This screen's onApiReturn does not act on its reply, so the list changes
		// only on the next reload.
		String libid = String.valueOf(studyInfo.getLibid());
		String userid = AppUtility.user.getUserId();
		
		try {
			apihelper.requestFavPraise("", userid, 5, 0, "", libid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取学习吧收藏列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param pageNum
	 *            每页条数
	 */
	private void requestStudyCollect(int pageNo, int pageNum) {
		if (AppUtility.user != null) {
			try {
				// The trailing "2" is the only difference from the focus screen's two-argument
				// request. Both replies are read in onApiReturn under handle 188.
				apihelper.requestStudyCollect(String.valueOf(pageNo),
						String.valueOf(pageNum), "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		// Called for every reply, so the pull indicator stops even when the call failed or was a
		// different request.
		pullListView.onRefreshComplete();
		if (handle == 188 && success == 1) {
			updateUI();
		}
	}

	private void updateUI() {
		studyList = AppUtility.getStudyListCollection().getstudyLists();
		if (studyList == null)
			return;
		// A full page of 10 rows means more may follow, so pulling up is enabled. A page of 7
		// rows, or an empty page, leaves only pull down.
		if (studyList.size() == pageSize) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		tempList.addAll(studyList);

		adapter.setData(tempList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs on first display, which is why initData sends no request of its own. The
		// literal 1 and 10 match the starting pageNo and pageSize.
		pageNo = 1;
		tempList.clear();
		requestStudyCollect(1, 10);
	}

}
