/*
 * Shows another user's study from the StudyInfo passed in, pages its books into a pull-to-refresh
 * grid, and lets a logged-in user follow or unfollow the study. Each ApiHelper reply arrives in
 * onApiReturn by handle. The 166 reply fills tempList and, for page 1, triggers the follow-list
 * request. The 188 reply sets isCollect by matching libid. The 169 reply flips isCollect and
 * adjusts the fan count on the device. requestPage is the page being fetched; it becomes pageNo
 * only once that page's books are shown. Without a "study" extra, only the title is set and no
 * request is sent.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.adapter.ShowBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.StudyInfo;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 他人书房：显示书房信息和书房里的图书，可以关注或取消关注该书房。由发现、粉丝、关注列表以 "study" 传入。
 */
public class StudyInfoActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private ProgressBar progress;
	private ImageView imageStudy;
	private TextView textStudyName;
	private TextView textStudyLocation;
	private TextView textStudyDis;
	private TextView textStudyAttention;
	private TextView textStudyNumber;
	private TextView textStudyDistance;
	private Button btnCollect;
	private PullToRefreshGridView gridBooks;
	private ShowBooksAdapter adapter;

	private ApiHelper apihelper;
	private StudyInfo study;
	private String libid;
	/** 是否已关注 */
	private boolean isCollect = false;
	/** 粉丝数，关注或取消关注后在本地加减 */
	private int attentionNum = 0;

	/**
	 * All books shown in the grid, in order. Item clicks index into this list, so it must stay in
	 * step with the adapter's data.
	 */
	private List<BookList> tempList = new ArrayList<BookList>();
	private int pageNo = 1;
	/** 正在请求的页码，请求成功后才记入 pageNo */
	private int requestPage = 1;
	/**
	 * Nine books per page. A reply of exactly nine is what turns on pull-up loading in
	 * updateBooks.
	 */
	private int pageSize = 9;
	/** 关注列表每次取的条数，用来判断是否已关注 */
	private static final int COLLECT_PAGE_SIZE = 100;
	/**
	 * Request code for the login screen. Its OK result only refreshes the follow state.
	 */
	private static final int REQUEST_LOGIN = 36;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		// This is null when the extra is missing, and initData checks for that before reading any
		// of its fields.
		study = (StudyInfo) getIntent().getSerializableExtra("study");
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_study_info;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		imageStudy = (ImageView) findViewById(R.id.item_image_study);
		textStudyName = (TextView) findViewById(R.id.item_text_study_name);
		textStudyLocation = (TextView) findViewById(R.id.item_tex_study_list_location);
		textStudyDis = (TextView) findViewById(R.id.item_text_study_dis);
		textStudyAttention = (TextView) findViewById(R.id.item_text_study_attention);
		textStudyNumber = (TextView) findViewById(R.id.item_text_study_number);
		textStudyDistance = (TextView) findViewById(R.id.item_study_distance);
		btnCollect = (Button) findViewById(R.id.btn_collect_study_item);
		gridBooks = (PullToRefreshGridView) findViewById(R.id.grid_show_book);
	}

	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);
		adapter = new ShowBooksAdapter(this);
		gridBooks.setAdapter(adapter);
		// The grid starts with pull-down only. Pull-up is enabled once a full page has arrived.
		gridBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		if (study == null) {
			textTitle.setText("书房");
			return;
		}
		// libid stays null when there is no study, which turns requestBooks into a no-op.
		libid = String.valueOf(study.getLibid());
		showStudy();
		// one request at a time (ApiHelper drops a call while another is out): the follow state
		// is asked for once the first page of books is in
		requestBooks();
	}

	private void showStudy() {
		textTitle.setText(study.getLibname());
		textStudyName.setText(study.getLibname());
		textStudyLocation.setText(nvl(study.getCity()) + nvl(study.getRegion()));
		textStudyDis.setText(study.getDescription());
		textStudyDistance.setText(study.getDistance());
		// A null or empty count is shown as 0, giving 藏书:0本.
		textStudyNumber.setText("藏书:" + (StringUtils.isEmpty(study.getNum()) ? "0" : study.getNum()) + "本");
		attentionNum = study.getBeAttentionNum();
		showAttention();
		String sImage = study.getPic();
		if (!StringUtils.isEmpty(sImage)) {
			// The picture field is a relative name added to the end of the base image URL from the
			// metadata config.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, imageStudy, ImageLoadUtils.getOptions());
		} else {
			imageStudy.setImageResource(R.drawable.umeng_socialize_default_avatar);
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	private void showAttention() {
		textStudyAttention.setText("粉丝数:" + attentionNum);
		btnCollect.setText(isCollect ? "取消关注" : "关注");
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		gridBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StudyInfoActivity.this, ShowBookDetailsActivity.class);
				intent.putExtra("bookList", (Serializable) tempList.get(position));
				intent.putExtra("edit", false);
				startActivity(intent);
			}
		});
		gridBooks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads from page 1. When that reply arrives it clears the list and
				// rechecks the follow state.
				requestPage = 1;
				requestBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up asks for the page after the last one shown. If that request fails,
				// pageNo is unchanged, so the next pull asks for the same page again.
				requestPage = pageNo + 1;
				requestBooks();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_collect_study_item:
			// A guest goes to login first. After login the follow action is not repeated; only the
			// follow state is refreshed.
			if (AppUtility.user == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				// The request asks for the opposite of the current state. isCollect changes only
				// when the 169 reply reports success.
				requestCollect(!isCollect);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			requestCollectState();
		}
	}

	/**
	 * 书房中的图书，分页
	 */
	private void requestBooks() {
		if (libid == null) {
			return;
		}
		try {
			apihelper.queryBookList("", libid, "", "1", "", requestPage, pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取我关注的书房列表，看其中是否有当前书房
	 */
	private void requestCollectState() {
		if (AppUtility.user == null) {
			return;
		}
		try {
			// One page of COLLECT_PAGE_SIZE (100) followed studies is fetched, and the 188 handler
			// looks for this study only within it.
			apihelper.requestStudyCollect("1", String.valueOf(COLLECT_PAGE_SIZE), "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注(true)或取消关注(false)
	 */
	private void requestCollect(boolean collect) {
		try {
			// collect is sent as 1 for follow and 0 for unfollow, and the study is identified by
			// libid.
			apihelper.requestFavPraise("", AppUtility.user.getUserId(), 5, collect ? 1 : 0, "", libid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 166:
			// The refresh spinner is stopped whatever the outcome.
			gridBooks.onRefreshComplete();
			// Only page-1 replies, from the first load or a pull-down, recheck the follow state.
			// The check is sent after the book reply so the two requests do not overlap.
			if (requestPage == 1)
				requestCollectState();
			if (success == 1) {
				updateBooks();
			} else if (!StringUtils.isEmpty(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 188:
			if (success == 1 && libid != null) {
				// The flag is reset first so a study missing from the list reads as not followed.
				// The match compares libid as a string: libid "42" matches a followed study whose
				// getLibid() is 42.
				isCollect = false;
				List<StudyInfo> collects = AppUtility.getStudyListCollection().getstudyLists();
				if (collects != null) {
					for (StudyInfo s : collects) {
						if (libid.equals(String.valueOf(s.getLibid()))) {
							isCollect = true;
							break;
						}
					}
				}
				showAttention();
			}
			break;
		case 169:
			if (success == 1) {
				isCollect = !isCollect;
				// Example: 10 fans become 11 after a follow. Unfollowing at 0 stays at 0 because
				// of Math.max.
				attentionNum = isCollect ? attentionNum + 1 : Math.max(0, attentionNum - 1);
				showAttention();
				Toast.makeText(this, isCollect ? "关注成功" : "已取消关注", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "操作没有成功，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void updateBooks() {
		List<BookList> books = AppUtility.getBookLists().getBooks();
		// A null list leaves the grid, its mode and pageNo unchanged.
		if (books == null) {
			return;
		}
		// A full page means another may follow.
		if (books.size() == pageSize) {
			gridBooks.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			gridBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Page 1 replaces the list, and later pages are appended. For example, a second page of 9
		// books grows the list from 9 to 18.
		if (requestPage == 1) {
			tempList.clear();
		}
		pageNo = requestPage;
		tempList.addAll(books);
		adapter.setData(tempList);
		adapter.notifyDataSetChanged();
	}
}
