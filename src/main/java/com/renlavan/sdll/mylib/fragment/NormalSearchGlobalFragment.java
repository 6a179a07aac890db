/*
 * Runs the global search screen on the same layout as the local one: a tab row over a child
 * container that doSwitch fills with hot searches, search history or global results.
 * onActivityCreated calls findView, initData and setListener in order. initData starts on hot
 * searches and may prefill the box and page values from the arguments. The search button and
 * searchResult set the keyword field, which doSwitch passes with any supplied page values to the
 * result fragment; no search condition is sent.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class NormalSearchGlobalFragment extends SuperFrament {
    private View rootView;

    // search view
    private Button btnSearch;
    private EditText editSearch;
    private LinearLayout layoutTab;
    private SearchButton textHotSearch, textSearchHistory;

    private HotSearchGlobalFragment hotSearchGlobalFragment;
    private SearchHistoryGlobalFragment searchHistoryGlobalFragment;
    private NormalSearchGlobalResultFragment normalSearchGlobalResultFragment;
    private final int INDEX_HOT_SEARCH = 1;
    private final int INDEX_SEARCH_HISTORY = 2;
    private final int INDEX_SEARCH_RESULT = 3;
    /**
     * Refers to the instance that last ran initData.
     */
    public static NormalSearchGlobalFragment normalSearchGlobalFragment;

    private String keyword;
    /**
     * -1 marks a page value that was not supplied; such values are left out of the result
     * arguments.
     */
    private int pageCounts = -1;
    private int pageIndex = -1;

    public NormalSearchGlobalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view tree from an earlier onCreateView instead of inflating it again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_normal_search, container, false);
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
            case R.id.btn_search:
                // Empty text only shows a toast; otherwise the box text becomes the keyword, and
                // the keyboard is left as it is.
                if (StringUtils.isEmpty(editSearch.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    keyword = editSearch.getText().toString();
                    doSwitch(INDEX_SEARCH_RESULT);
                }
                break;
            case R.id.search_hot:
                // Both tabs go to the unselected color first, so only the tapped one shows
                // color_19c972.
                intiButton();
                textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_19c972);
                doSwitch(INDEX_HOT_SEARCH);
                break;
            case R.id.search_history:
                intiButton();
                textSearchHistory.initBtn(android.R.color.transparent, "搜索历史", R.color.color_19c972);
                doSwitch(INDEX_SEARCH_HISTORY);
                break;
            default:
                break;
        }
    }

    @Override
    public void findView() {
        // Only the views this screen uses are looked up, although the layout is the one the local
        // search screen inflates too.
        editSearch = (EditText) rootView.findViewById(R.id.edit_search_key);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        layoutTab = (LinearLayout) rootView.findViewById(R.id.linear_tab);
        textHotSearch = (SearchButton) rootView.findViewById(R.id.search_hot);
        textSearchHistory = (SearchButton) rootView.findViewById(R.id.search_history);
    }

    @Override
    public void initData() {
        // Hot search is shown before the arguments are read, so the starting child does not depend
        // on them.
        doSwitch(INDEX_HOT_SEARCH);
        normalSearchGlobalFragment = this;
        intiButton();
        textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_19c972);
        Bundle bundle = getArguments();
        if ((bundle != null) && bundle.containsKey("keyword")) {
            editSearch.setText(bundle.getString("keyword"));
        }
        if ((bundle != null) && bundle.containsKey("pageCounts")) {
            // Parsed from a string argument; a non-numeric value throws NumberFormatException.
            pageCounts = Integer.valueOf(bundle.getString("pageCounts"));
        }
        if ((bundle != null) && bundle.containsKey("pageIndex")) {
            pageIndex = Integer.valueOf(bundle.getString("pageIndex"));
        }
    }

    @Override
    public void setListener() {
        btnSearch.setOnClickListener(this);
        textHotSearch.setOnClickListener(this);
        textSearchHistory.setOnClickListener(this);
    }

    private void intiButton() {
        textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_999999);
        textSearchHistory.initBtn(android.R.color.transparent, "搜索历史", R.color.color_999999);
    }

    /**
     * Lets other code start a global search for a word directly, bypassing the box.
     */
    public void searchResult(String keyword) {
        this.keyword = keyword;
        doSwitch(INDEX_SEARCH_RESULT);
    }

    /**
     * 处理界面切换
     * 1、热门搜索
     * 2、搜索历史
     * 3、搜索结果
     *
     * @param index
     */
    private void doSwitch(int index) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childfragmentTransaction = childFragmentManager.beginTransaction();
        // Each call builds a new child and replaces the current one in child_container.
        switch (index) {
            case INDEX_HOT_SEARCH:
                hotSearchGlobalFragment = new HotSearchGlobalFragment();
                childfragmentTransaction.replace(R.id.child_container, hotSearchGlobalFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            case INDEX_SEARCH_HISTORY:
                searchHistoryGlobalFragment = new SearchHistoryGlobalFragment();
                childfragmentTransaction.replace(R.id.child_container, searchHistoryGlobalFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            case INDEX_SEARCH_RESULT:
                // This class only ever hides the tab row, so once a result is shown the row stays
                // hidden.
                layoutTab.setVisibility(View.GONE);
                normalSearchGlobalResultFragment = new NormalSearchGlobalResultFragment();
                Bundle bundle = new Bundle();
                // For example, keyword "java" with pageIndex 2 passed in gives keyword=java and
                // pageIndex=2, and pageCounts is omitted while it is -1.
                bundle.putString("keyword", keyword);
                if (pageCounts != -1) {
                    bundle.putInt("pageCounts", pageCounts);
                }
                if (pageIndex != -1) {
                    bundle.putInt("pageIndex", pageIndex);
                }
                normalSearchGlobalResultFragment.setArguments(bundle);
                childfragmentTransaction.replace(R.id.child_container, normalSearchGlobalResultFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * 设置热门搜索
     *
     * @param hotword
     */
    public void setHotSearch(String hotword) {
        // Fills the box with any word, blank included; no search starts.
        editSearch.setText(hotword);
    }

    /**
     * 设置搜索历史
     *
     * @param historyword
     */
    public void seHistorySearch(String historyword) {
        editSearch.setText(historyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page in the analytics library.
        MobclickAgent.onPageStart("NormalSearchGlobalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NormalSearchGlobalFragment");
    }
}
