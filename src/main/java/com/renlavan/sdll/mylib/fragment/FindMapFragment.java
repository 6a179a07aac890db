/*
 * Pins the entries of a list held by AppUtility on a Baidu map, one pin per entry that has a
 * position, and opens that entry's detail screen when its pin is tapped. onCreate reads the "type"
 * argument. onActivityCreated then runs findView, initData and setListener in that order. initData
 * centres the map on the device position and calls addMarkers, which keeps the list it drew in
 * studyList or bookLists and stores each entry's list index in its pin. onMarkerClick reads that
 * index back from the pin and looks it up in the same kept list, so drawing and tapping must use
 * the same type. The MapView is given the fragment's resume, pause and destroy calls.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.StudyInfoActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.data.StudyInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 发现页地图: pins the studies the list page has loaded (AppUtility.getMapStudyLists) on the map,
 * or, with the argument type "bookList", the book lists of AppUtility.getMapStudyBookLists.
 * Tapping a pin opens that study (request 35) or book list (request 17) through the activity, as
 * the list pages do.
 */
public class FindMapFragment extends SuperFrament implements BaiduMap.OnMarkerClickListener {

	private static final String TYPE_BOOK_LIST = "bookList";
	/**
	 * Zoom level used both for the device position and for the first pin.
	 */
	private static final float ZOOM = 13f;

	private View rootView;
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView textNone;

	/** "studyList" (default) or "bookList". */
	private String type = "studyList";

	/**
	 * Kept only by addMarkers; onMarkerClick indexes into these, so they stay null until the pins
	 * are drawn.
	 */
	private List<StudyInfo> studyList;
	private List<MyStudyBookList> bookLists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Any other value than "bookList", including a missing argument, leaves the study list
		// mode.
		if (args != null && args.containsKey("type")) {
			type = args.getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, so a recreated view keeps its MapView and its
		// pins.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_map, container, false);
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
	public void findView() {
		mapView = (MapView) rootView.findViewById(R.id.map_my_book_location);
		textNone = (TextView) rootView.findViewById(R.id.show_msg);
	}

	@Override
	public void initData() {
		baiduMap = mapView.getMap();
		// Centred on the reader while there are no pins; the first pin wins below.
		double latitude = MainApplication.getLatitude();
		double longitude = MainApplication.getLongitude();
		// A position of 0 is taken as unknown, so the map keeps its default centre until a pin
		// moves it.
		if (latitude != 0 && longitude != 0) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), ZOOM));
		}
		// Runs after the centring above, so a first pin overrides the device position.
		addMarkers();
	}

	@Override
	public void setListener() {
		baiduMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * One pin per entry that has a position; the entry's index rides in the pin's extra info.
	 */
	private void addMarkers() {
		// Removes earlier pins so a second call does not stack duplicates.
		baiduMap.clear();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_location);
		LatLng first = null;
		int count = 0;
		if (TYPE_BOOK_LIST.equals(type)) {
			bookLists = AppUtility.getMapStudyBookLists().getBookLists();
			for (int i = 0; i < bookLists.size(); i++) {
				MyStudyBookList bl = bookLists.get(i);
				// Entries without a position are skipped, but i still counts them, so a pin's
				// index is the entry's place in the full list, not among drawn pins.
				LatLng point = toLatLng(bl.getLatitude(), bl.getLongtitude());
				if (point == null) {
					continue;
				}
				// For example, if entry 0 has no position and entry 1 has one, the only pin
				// carries index 1.
				addMarker(point, icon, bl.getShelfname(), i);
				if (first == null) {
					first = point;
				}
				count++;
			}
		} else {
			studyList = AppUtility.getMapStudyLists().getstudyInfolist();
			for (int i = 0; i < studyList.size(); i++) {
				StudyInfo study = studyList.get(i);
				LatLng point = toLatLng(study.getLatitude(), study.getLongtitude());
				if (point == null) {
					continue;
				}
				addMarker(point, icon, study.getLibname(), i);
				if (first == null) {
					first = point;
				}
				count++;
			}
		}
		// Centres on the first located entry in list order.
		if (first != null) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(first, ZOOM));
		}
		// The "none" message shows when no entry had a usable position, even if the list itself
		// was not empty.
		textNone.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	/** Null for a missing position (0 or not a number). */
	private LatLng toLatLng(Double latitude, Double longitude) {
		// Only both coordinates being 0 counts as missing; for example (0, 116.4) still yields a
		// pin.
		if (latitude == null || longitude == null || latitude.isNaN() || longitude.isNaN()
				|| (latitude == 0 && longitude == 0)) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	private void addMarker(LatLng point, BitmapDescriptor icon, String title, int index) {
		Bundle extra = new Bundle();
		// The index is what lets onMarkerClick find the entry again.
		extra.putInt("index", index);
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(icon).title(title).extraInfo(extra));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle extra = marker.getExtraInfo();
		// Pins without an index are reported as not handled.
		if (extra == null || !extra.containsKey("index")) {
			return false;
		}
		int index = extra.getInt("index");
		if (TYPE_BOOK_LIST.equals(type)) {
			// Bounds check against the kept list before it is read.
			if (bookLists == null || index >= bookLists.size()) {
				return false;
			}
			Intent intent = new Intent(getActivity(), MyListDetailActivity.class);
			intent.putExtra("bookList", (Serializable) bookLists.get(index));
			intent.putExtra("type", "findBookList");
			// The book list's own library id goes along as "otherlibid".
			intent.putExtra("otherlibid", bookLists.get(index).getLibid());
			// Started through the activity with request code 17, so the result arrives at the host
			// activity.
			getActivity().startActivityForResult(intent, 17);
		} else {
			if (studyList == null || index >= studyList.size()) {
				return false;
			}
			Intent intent = new Intent(getActivity(), StudyInfoActivity.class);
			intent.putExtra("study", (Serializable) studyList.get(index));
			// Study screens use request code 35.
			getActivity().startActivityForResult(intent, 35);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onPageStart("FindMapFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd("FindMapFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before findView ran.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
}
