/*
 * Lists the study entries the user follows in a pull-to-refresh list, ten per page. Each resume
 * and each pull down clears the gathered rows and asks ApiHelper for page 1, and a pull up asks
 * for the next page. onApiReturn appends the page read from AppUtility's study list collection.
 * Removing a follow goes through requestFavPraise. When that reply succeeds, the whole list is
 * reloaded from page 1 rather than one row being removed.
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
 * 学习吧我的关注
 */
public class MyFocusActivity extends MyActivity implements View.OnClickListener,
		FindStudyAdapter.DeleteFavListener {
	private ImageView bgtnBack;
	private TextView textTitle;
	private ListView studyCollectionList;
	private ApiHelper apihelper = null;
	private PullToRefreshListView pullListView;
	private FindStudyAdapter adapter;
	private List<StudyInfo> studyList;
	private int pageNo = 1;
	private int pageSize = 10;
	private ProgressBar progress;
	/**
	 * Rows gathered since the last reset. They are the adapter's data and the source for item
	 * clicks.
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
		return R.layout.fragment_book_collection;
	}

	public void findView() {
		bgtnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_book_collection);
		studyCollectionList = pullListView.getRefreshableView();
		progress = (ProgressBar) findViewById(R.id.progressBar);
		adapter = new FindStudyAdapter(this, this);
		// Collect mode is switched on here, unlike the fans screen, which uses the same adapter
		// with it off.
		adapter.setIsCollect(true);
		adapter.setShowDistance(false);
		adapter.setFindMode(false);
		studyCollectionList.setAdapter(adapter);
	}

	public void initData() {
		getActionBar().hide();
		this.apihelper = new ApiHelper(MyFocusActivity.this,
				MyFocusActivity.this, progress);
		textTitle.setText(getResources().getString(R.string.focus));

	}

	public void setListener() {
		this.bgtnBack.setOnClickListener(this);
		studyCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyFocusActivity.this,
						StudyInfoActivity.class);
				// position counts the header row that the pull-to-refresh list puts above the
				// items, so one is subtracted to index tempList.
				intent.putExtra("study", (Serializable) tempList
						.get(position - 1));
				startActivity(intent);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				// Cleared first because updateUI appends; otherwise page 1 would follow the old
				// rows.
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
		String libid = String.valueOf(studyInfo.getLibid());
		String userid = AppUtility.user.getUserId();
		
		try {
			// The user id is read without a check on AppUtility.user. The reply is handled under
			// handle 169 in onApiReturn.
			apihelper.requestFavPraise("", userid, 5, 0, "", libid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到学习吧收藏列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param pageNum
	 *            每页条数
	 */
	private void requestStudyCollect(int pageNo, int pageNum) {
		if (AppUtility.user != null) {
			try {
				// Two-argument request, answered under handle 188 like the fans screen's call.
				apihelper.requestStudyCollect(String.valueOf(pageNo),
						String.valueOf(pageNum));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		// Called for every reply, so the pull indicator stops whatever the handle or outcome.
		pullListView.onRefreshComplete();
		if (handle == 188 && success == 1) {
			updateUI();
		}
		
		if (handle == 169 && success == 1) {
			// A full reload instead of removing by index, so the pos given to deleteFav is not
			// needed.
			pageNo=1;
			tempList.clear();
			requestStudyCollect(1, 10);
		}

	}

	private void updateUI() {
		studyList = AppUtility.getStudyListCollection().getstudyLists();
		if (studyList == null)
			return;
		// A full page of 10 rows enables pulling up. A page of 4 rows, or none, allows only pull
		// down.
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
		// Also runs on first display, which is why initData sends no request. The literals match
		// the starting pageNo and pageSize.
		pageNo = 1;
		tempList.clear();
		requestStudyCollect(1, 10);
	}
}
