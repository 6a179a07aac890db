/*
 * Lists study locations fetched page by page through ApiHelper, filtered by a fixed province and
 * city, a region picked in a spinner, a search term and one of three sort orders. Startup runs
 * findView, initData and setListener in that order, and initData asks for the area list first.
 * When that reply arrives, updateAreaUI fills the spinner, and the spinner's selection listener
 * issues the first study request. Each study reply appends its page to tempList, which feeds the
 * adapter, and to the shared map list in AppUtility. Every path that starts a new query first sets
 * pageNo to 1 and clears both lists, so old pages are not mixed with new ones.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.StudyInfoActivity;
import com.renlavan.sdll.mylib.adapter.FindStudyAdapter;
import com.renlavan.sdll.mylib.data.City;
import com.renlavan.sdll.mylib.data.Province;
import com.renlavan.sdll.mylib.data.Region;
import com.renlavan.sdll.mylib.data.StudyInfo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FindStudyFragment extends SuperFrament {

	/**
	 * Inflated only once; later onCreateView calls return the same view.
	 */
	private View rootView = null;
	private EditText editSearch;
	private Button btnSearch;
	private Button btnDistance, btnHot, btnHolding;

	private ApiHelper apihelper;

	/**
	 * Compared with the size of each returned page to decide whether pulling up for another page
	 * is allowed.
	 */
	int pageSize = 10;
	/**
	 * Page numbers start at 1; reset to 1 for every new query and incremented on pull-up.
	 */
	private int pageNo = 1;

	private ProgressBar progress;

	private PullToRefreshListView listFindStudy;
	private FindStudyAdapter findStudyAdapter;
	private List<StudyInfo> studyList;
	/**
	 * Holds every page loaded so far for the current query; item clicks index into it.
	 */
	private List<StudyInfo> tempList = new ArrayList<StudyInfo>();
	private ListView list;

	private Spinner spinnerArea;
	private LinearLayout layoutAreaArrowDown;
	/**
	 * Fixed defaults sent with both the area request and every study request.
	 */
	private String province = "江苏省";// 江苏省
	private String city = "苏州市";// 苏州市
	/**
	 * Region code from the spinner; stays null until the spinner reports a selection.
	 */
	private String region;
	private List<Region> regionLst = new ArrayList<Region>();
	private ArrayAdapter<Region> adapterArea;
	/**
	 * Sort order sent with the request: 0 nearest, 1 popular, 2 newest, as set by the three
	 * buttons.
	 */
	private int orderType;
	private double latitude;
	private double longtitude;
	private String searchName; // 搜索名称

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_study, container,
					false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData uses the progress bar and list found here, and setListener needs the buttons,
		// so this order must stay.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		listFindStudy = (PullToRefreshListView) rootView
				.findViewById(R.id.list_find_study);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		list = listFindStudy.getRefreshableView();

		spinnerArea = ((Spinner) rootView
				.findViewById(R.id.spinner_area_change));
		layoutAreaArrowDown = (LinearLayout) rootView
				.findViewById(R.id.layout_area_arrow_down);
		editSearch = (EditText) rootView.findViewById(R.id.edit_search_key);
		btnSearch = (Button) rootView.findViewById(R.id.btn_search);
		btnDistance = (Button) rootView.findViewById(R.id.btn_study_distance);
		btnHot = (Button) rootView.findViewById(R.id.btn_study_hot);
		btnHolding = (Button) rootView.findViewById(R.id.btn_study_holding);
	}

	@Override
	public void initData() {
		// This fragment is the callback, so replies arrive in onApiReturn with a handle
		// identifying the request (186 studies, 200 areas).
		apihelper = new ApiHelper(this, getActivity(), progress);

		findStudyAdapter = new FindStudyAdapter(getActivity());
		findStudyAdapter.setFindMode(true);
		list.setAdapter(findStudyAdapter);
		// 地区选择
		requestAreaList();

		// 清空地图图钉列表
		AppUtility.getMapStudyLists().clear();
	}

	@Override
	public void setListener() {
		btnSearch.setOnClickListener(this);
		layoutAreaArrowDown.setOnClickListener(this);
		btnDistance.setOnClickListener(this);
		btnHot.setOnClickListener(this);
		btnHolding.setOnClickListener(this);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity() ,StudyInfoActivity.class);
				// Positions run one past the tempList index, so position 1 opens tempList entry 0.
				intent.putExtra("study", (Serializable)tempList.get(position - 1));
				getParentFragment().getActivity().startActivityForResult(intent, 35);
			}
		});

		listFindStudy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts the same query again from page 1.
				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyLists().clear();
				requestStudyInfo();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page; the reply is appended to what is already shown.
				pageNo++;
				requestStudyInfo();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyLists().clear();
				// Captured here and reused by every later request, including paging, until the
				// next search tap.
				searchName = editSearch.getText().toString();
				KeyBoardUtils.hideKeyboard(getActivity());
				// 开始搜索
				requestStudyInfo();

				break;

			case R.id.layout_area_arrow_down:
				// Tapping the arrow area opens the spinner's dropdown.
				spinnerArea.performClick();
				break;
			// Each sort button highlights itself, restyles the other two, sets orderType and
			// restarts from page 1.
			case R.id.btn_study_distance: // 距离最近
				btnDistance.setBackgroundResource(R.drawable.bg_round_left_color_19c972_line_ffffff);
				btnDistance.setTextColor(getResources().getColor(R.color.white));

				btnHot.setBackgroundResource(R.drawable.bg_color_ffffff_line_19c972);
				btnHot.setTextColor(getResources().getColor(R.color.color_a0a0a0));

				btnHolding.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_19c972);
				btnHolding.setTextColor(getResources().getColor(R.color.color_a0a0a0));
				orderType = 0;

				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyLists().clear();
				requestStudyInfo();

				break;
			case R.id.btn_study_hot: // 热门
				btnHot.setBackgroundResource(R.drawable.bg_color_19c972);
				btnHot.setTextColor(getResources().getColor(R.color.white));

				btnDistance.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_19c972);
				btnDistance.setTextColor(getResources().getColor(R.color.color_19c972));

				btnHolding.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_19c972);
				btnHolding.setTextColor(getResources().getColor(R.color.color_19c972));
				orderType = 1;

				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyLists().clear();
				requestStudyInfo();

				break;
			case R.id.btn_study_holding:// 最新开点
				btnHolding.setBackgroundResource(R.drawable.bg_round_right_color_19c972);
				btnHolding.setTextColor(getResources().getColor(R.color.white));

				btnDistance.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_19c972);
				btnDistance.setTextColor(getResources().getColor(R.color.color_19c972));

				btnHot.setBackgroundResource(R.drawable.bg_color_ffffff_line_19c972);
				btnHot.setTextColor(getResources().getColor(R.color.color_19c972));
				orderType = 2;

				pageNo = 1;
				tempList.clear();
				AppUtility.getMapStudyLists().clear();
				requestStudyInfo();

				break;

			default:
				break;
		}
	}

	private void requestStudyInfo() {
		// Writes the active term back into the box, so text typed without tapping search reverts
		// to the term actually queried.
		editSearch.setText(searchName);
		latitude = MainApplication.getLatitude();
		longtitude = MainApplication.getLongitude();
		// Zero in either coordinate counts as no location, and the adapter then hides distances.
		if (latitude != 0 && longtitude != 0) {
			findStudyAdapter.setShowDistance(true);
		} else {
			findStudyAdapter.setShowDistance(false);
		}
		// When a library record is set, its libid is added to the request; otherwise the call
		// without it is used.
		if (AppUtility.getMyStudyMo() != null) {
			try {
				apihelper.requestStudyInfo(AppUtility.getMyStudyMo().getLibid(),
						latitude, longtitude, String.valueOf(pageNo),
						String.valueOf(pageSize), province, city, region,
						searchName, orderType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				apihelper.requestStudyInfo(latitude, longtitude,
						String.valueOf(pageNo), String.valueOf(pageSize),
						province, city, region, searchName, orderType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询地区
	 */
	private void requestAreaList() {
		try {
			// The reply arrives in onApiReturn as handle 200.
			apihelper.requestAreaList(province, city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
			case 186: {
				// Stops the refresh indicator whether or not the request succeeded.
				listFindStudy.onRefreshComplete();
				if (success == 1) {
					if (CommonUtil.isNotEmpty(message)) {
						StringUtils.showMsg(getActivity(), message);
					}
					studyList = AppUtility.getStudyInfoList().getstudyInfolist();
					// A full page means more may exist, so both pull directions are enabled. With
					// pageSize 10, a page of 7 items allows only pull-down.
					if (studyList.size() == pageSize) {
						// 设置刷新模式
						listFindStudy.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						// 设置刷新模式
						listFindStudy.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// The adapter is given the whole accumulated list, and the map list receives
					// the same new page.
					tempList.addAll(studyList);
					findStudyAdapter.setData(tempList);
					AppUtility.getMapStudyLists().getstudyInfolist().addAll( studyList);
					findStudyAdapter.notifyDataSetChanged();
				}
			}
			break;
			case 200: {
				updateAreaUI();
			}
			break;
		}
	}

	/**
	 * 更新地区选择控件UI
	 */
	private void updateAreaUI() {
		// Only the regions of the first province's first city are used.
		List<Province> provinceLst = AppUtility.getAreaList().getItems();
		// 获取第一个城市
		if (CommonUtil.isNotEmpty(provinceLst)) {
			List<City> cityLst = provinceLst.get(0).getCityLst();
			if (CommonUtil.isNotEmpty(cityLst)) {
				regionLst = cityLst.get(0).getRegionLst();
			}
		}
		// 地区为空,默认显示全部地区
		if (CommonUtil.isEmpty(regionLst)) {
			regionLst = new ArrayList<Region>();
			regionLst.add(new Region("", "全部区域"));
		}
		adapterArea = new ArrayAdapter<Region>(getActivity(),
				R.layout.spinner_checked_text, regionLst);
		adapterArea.setDropDownViewResource(R.layout.spinner_dropdown_item_line);
		spinnerArea.setAdapter(adapterArea);
		spinnerArea.setOnItemSelectedListener(new SpinnerAreaSelectedListener());
		// Selecting position 0 sets the default region, and the listener then loads the study
		// list.
		spinnerArea.setSelection(0);
	}

	class SpinnerAreaSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Changing region starts over from page 1 with the new region code.
			pageNo = 1;
			tempList.clear();
			AppUtility.getMapStudyLists().clear();
			Region r = adapterArea.getItem(position);
			region = r.getCode();
			// 选择地区后即请求列表
			requestStudyInfo();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired in onResume and onPause under the same name.
		MobclickAgent.onPageStart("FindStudyFragment"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindStudyFragment");
	}
	/**
	 * Any result, whatever its request code, reloads the list from page 1.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		pageNo = 1;
		tempList.clear();
		AppUtility.getMapStudyLists().clear();
		requestStudyInfo();
	}
}
