/*
 * Hosts a search fragment in R.id.container and swaps between normal and advanced search. initData
 * opens normal search, forwarding the "keyword", "pageIndex" and "pageCounts" extras to it. Each
 * switch builds a new fragment instance and replaces the current one with a fade. Activity results
 * are passed on to the advanced fragment, if one was ever created.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.AdvanceSearchFragment;
import com.renlavan.sdll.mylib.fragment.AdvanceSearchGlobalFragment;
import com.renlavan.sdll.mylib.fragment.NormalSearchFragment;
import com.renlavan.sdll.mylib.fragment.NormalSearchGlobalFragment;

public class SearchActivity extends MyActivity implements View.OnClickListener {

	/** 普通搜索 **/
	public static final int NORMAL_SEARCH = 1;
	/** 高级搜索 **/
	public static final int ADVANCE_SEARCH = 2;

	/** 返回 **/
	private ImageView btnBack;

	private String type;
	
	private NormalSearchFragment normalFragment;
	private AdvanceSearchFragment advaceFragment;
	private NormalSearchGlobalFragment normalGlobalFragment;
	private AdvanceSearchGlobalFragment advaceGlobalFragment;

	/**
	 * 查找view
	 */
	public void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		getActionBar().hide();
		doSwitchFragment(NORMAL_SEARCH);
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		btnBack.setOnClickListener(this);
	}

	/**
	 * An unknown code begins a transaction but never commits it, so the screen stays as it was.
	 */
	private void doSwitchFragment(int code) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (code) {
		case NORMAL_SEARCH:
			normalFragment = new NormalSearchFragment();
			Intent intent = getIntent();
			// The arguments bundle is set only when "keyword" is present; pageIndex and pageCounts
			// are then copied as given and are null if those extras are absent.
			if (intent != null && intent.hasExtra("keyword")) {
				Bundle bundle = new Bundle();
				bundle.putString("keyword", intent.getStringExtra("keyword"));
				bundle.putString("pageIndex", intent.getStringExtra("pageIndex"));
				bundle.putString("pageCounts", intent.getStringExtra("pageCounts"));
				normalFragment.setArguments(bundle);
			}
			// replace drops whatever fragment was in the container, so switching back loses
			// earlier input and starts from a fresh fragment.
			fragmentTransaction.replace(R.id.container, normalFragment);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case ADVANCE_SEARCH:
			advaceFragment = new AdvanceSearchFragment();
			fragmentTransaction.replace(R.id.container, advaceFragment);
			
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_normal_search:
			doSwitchFragment(NORMAL_SEARCH);
			break;
		case R.id.btn_advanced_search:
			doSwitchFragment(ADVANCE_SEARCH);
			break;
		default:
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_search;
	}

	/**
	 * advaceFragment stays set after switching back to normal search, so results still go to the
	 * last advanced fragment created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (advaceFragment != null) {
			advaceFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
