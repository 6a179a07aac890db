/*
 * Hosts the search screen: an input box, a condition spinner and a tab row above a child
 * container, whose content doSwitch replaces with hot searches, search history, a result list or
 * an ISpeakFragement. onActivityCreated runs findView, initData and setListener in that order.
 * initData therefore switches to hot searches and may prefill the box from the arguments before
 * the text watcher is attached. The keyword field is shared by the search button, searchResult and
 * the two EventBus handlers, and doSwitch reads it together with the spinner position and any page
 * values to build the result fragment's arguments. Clearing the box at any time returns to hot
 * searches.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.event.ISpeakSearchEvent;
import com.renlavan.sdll.mylib.event.ISpeakUpdateTextEvent;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NormalSearchFragment extends SuperFrament implements TextWatcher {
    private View rootView;

    // search view
    private Button btnSearch;
    private EditText editSearch;
    private Spinner spinnerCondition;
    private LinearLayout layoutTab;
    private SearchButton textHotSearch, textSearchHistory;
    private LinearLayout layoutSearchArrowDown, layoutIspeak;
    private ImageView imageSpeak;

    private HotSearchFragment hotSearchFragment;
    private SearchHistoryFragment searchHistoryFragment;
    private NormalSearchResultFragment normalSearchResultFragment;
    private ISpeakFragement iSpeakFragement;
    /**
     * Codes passed to doSwitch; each one selects a single child fragment for R.id.child_container.
     */
    private final int INDEX_HOT_SEARCH = 1;
    private final int INDEX_SEARCH_HISTORY = 2;
    private final int INDEX_SEARCH_RESULT = 3;
    private final int INDEX_ISPEAK = 4;
    /**
     * Assigned in initData, so it refers to whichever instance ran initData last.
     */
    public static NormalSearchFragment normalSearchFragment;

    /**
     * Text searched when doSwitch builds the result fragment. It is set by the search button,
     * searchResult and the text event, and is not read from the box at switch time.
     */
    private String keyword;
    /**
     * -1 means not supplied; initData overwrites these from string arguments, and doSwitch
     * forwards them only when they differ from -1.
     */
    private int pageCounts = -1;
    private int pageIndex = -1;
    /**
     * Indexed by the spinner's selected position, so position 1 sends "author" as the condition.
     */
    String[] arrayCondition = {"title", "author", "isbn"};

    public NormalSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once and kept, so a later onCreateView returns the same views
        // instead of building new ones.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_normal_search, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must come first because the other two use the views it looks up. Running
        // setListener last means text set from the arguments in initData does not reach
        // afterTextChanged.
        findView();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Empty input only shows a toast and keeps the current child; otherwise the
                // keyboard is hidden and the box text becomes the keyword.
                if (StringUtils.isEmpty(editSearch.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    KeyBoardUtils.hideKeyboard(getActivity());
                    keyword = editSearch.getText().toString();
                    doSwitch(INDEX_SEARCH_RESULT);
                }
                break;
            case R.id.search_hot:
                // Resets both tabs to color_999999, then recolors the tapped one with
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
            case R.id.layout_search_arrow_down:
                // Tapping the arrow area opens the spinner's dropdown as if the spinner itself had
                // been tapped.
                spinnerCondition.performClick();
                break;
            case R.id.image_speak:
                // This also marks the hot-search tab as selected, although doSwitch hides the tab
                // row for this child.
                intiButton();
                textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_19c972);
                KeyBoardUtils.hideKeyboard(getActivity());
                doSwitch(INDEX_ISPEAK);
                break;
            default:
                break;
        }
    }

    @Override
    public void findView() {
        editSearch = (EditText) rootView.findViewById(R.id.edit_search_key);
        layoutTab = (LinearLayout) rootView.findViewById(R.id.linear_tab);
        layoutIspeak = (LinearLayout) rootView.findViewById(R.id.layout_ispeak);
        imageSpeak = (ImageView) rootView.findViewById(R.id.image_speak);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        textHotSearch = (SearchButton) rootView.findViewById(R.id.search_hot);
        textSearchHistory = (SearchButton) rootView.findViewById(R.id.search_history);
        spinnerCondition = (Spinner) rootView.findViewById(R.id.scope_by_search);
        layoutSearchArrowDown = (LinearLayout) rootView.findViewById(R.id.layout_search_arrow_down);
        // Registration for the two @Subscribe handlers at the bottom happens here, each time
        // onActivityCreated runs findView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Hot search is the starting child, and the hot tab is colored to match a few lines below.
        doSwitch(INDEX_HOT_SEARCH);
        normalSearchFragment = this;
        intiButton();
        layoutIspeak.setVisibility(View.VISIBLE);
        textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_19c972);
        Bundle bundle = getArguments();
        // Each argument is optional; without a bundle the box stays as it is and both page fields
        // stay -1.
        if ((bundle != null) && bundle.containsKey("keyword")) {
            editSearch.setText(bundle.getString("keyword"));
        }
        if ((bundle != null) && bundle.containsKey("pageCounts")) {
            String temp = bundle.getString("pageCounts");
            // Page values arrive as strings and are parsed here, and a non-numeric string makes
            // Integer.valueOf throw NumberFormatException. For example, "3" gives pageCounts 3,
            // which doSwitch later passes on as an int.
            pageCounts = Integer.valueOf(temp);
        }
        if ((bundle != null) && bundle.containsKey("pageIndex")) {
            String temp = bundle.getString("pageIndex");
            pageIndex = Integer.valueOf(temp);
        }
    }

    /**
     * Puts both tab buttons in the unselected color; every caller then recolors the tab it wants
     * selected.
     */
    private void intiButton() {
        textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_999999);
        textSearchHistory.initBtn(android.R.color.transparent, "搜索历史", R.color.color_999999);
    }

    @Override
    public void setListener() {
        btnSearch.setOnClickListener(this);
        textHotSearch.setOnClickListener(this);
        textSearchHistory.setOnClickListener(this);
        layoutSearchArrowDown.setOnClickListener(this);
        imageSpeak.setOnClickListener(this);
        editSearch.addTextChangedListener(this);
    }

    @Override
    public void onApiReturn(int handle, int success, String response) {
        super.onApiReturn(handle, success, response);
    }

    /**
     * Lets other code run a search for a given word without touching the input box; the spinner
     * condition still applies.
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
     * 4、语音搜索
     *
     * @param index
     */
    private void doSwitch(int index) {
        // Every call creates a new child fragment and replaces whatever sits in child_container,
        // so a child's state is not kept across switches.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childfragmentTransaction = childFragmentManager.beginTransaction();
        // The tab row is shown by default and hidden again only for the result and ISpeak
        // children.
        layoutTab.setVisibility(View.VISIBLE);
        switch (index) {
            case INDEX_HOT_SEARCH:
                hotSearchFragment = new HotSearchFragment();
                childfragmentTransaction.replace(R.id.child_container, hotSearchFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            case INDEX_SEARCH_HISTORY:
                searchHistoryFragment = new SearchHistoryFragment();
                childfragmentTransaction.replace(R.id.child_container, searchHistoryFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            case INDEX_SEARCH_RESULT:
                layoutTab.setVisibility(View.GONE);
                normalSearchResultFragment = new NormalSearchResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                // For example, keyword "java" with spinner position 2 gives the arguments
                // keyword=java and condition=isbn, plus page values only when initData received
                // them.
                int pos = spinnerCondition.getSelectedItemPosition();
                String condition = arrayCondition[pos];
                bundle.putString("condition", condition);
                if (pageCounts != -1) {
                    bundle.putInt("pageCounts", pageCounts);
                }
                if (pageIndex != -1) {
                    bundle.putInt("pageIndex", pageIndex);
                }
                normalSearchResultFragment.setArguments(bundle);
                childfragmentTransaction.replace(R.id.child_container, normalSearchResultFragment);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;

            case INDEX_ISPEAK:
                layoutTab.setVisibility(View.GONE);
                iSpeakFragement = new ISpeakFragement();
                childfragmentTransaction.replace(R.id.child_container, iSpeakFragement);
                childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                childfragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * 设置直接预搜索
     *
     * @param hotword
     */
    public void setHotSearch(String hotword) {
        // Blank words are ignored. A non-blank word fills the box with the caret at its end but
        // does not start a search, and afterTextChanged does not switch because the text is not
        // blank.
        if (!StringUtils.isBlank(hotword)) {
            editSearch.setText(hotword);
            editSearch.setSelection(hotword.length());
        }
    }

    /**
     * 设置预搜索搜索
     *
     * @param historyword
     */
    public void seHistorySearch(String historyword) {
        if (!StringUtils.isBlank(historyword)) {
            editSearch.setText(historyword);
            editSearch.setSelection(historyword.length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, so the analytics library times this page only while it
        // is resumed.
        MobclickAgent.onPageStart("NormalSearchFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NormalSearchFragment");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText calls also land here. Whenever the box becomes blank, whether by typing or by
        // the event handler below, the tabs reset and hot search replaces whatever child was
        // showing.
        if (StringUtils.isBlank(editSearch.getText().toString())) {
            intiButton();
            textHotSearch.initBtn(android.R.color.transparent, "热门搜索", R.color.color_19c972);
            doSwitch(INDEX_HOT_SEARCH);
        }
    }

    @Subscribe
    public void onEventMainThread(ISpeakUpdateTextEvent event) {
        // A blank recognized text clears both keyword and box; the cleared box then fires
        // afterTextChanged and switches back to hot search.
        if (!StringUtils.isBlank(event.getText())) {
            keyword = event.getText();
            editSearch.setText(event.getText());
            editSearch.setSelection(event.getText().length());
        } else {
            keyword = "";
            editSearch.setText("");
        }
    }

    @Subscribe
    public void onEventMainThread(ISpeakSearchEvent event) {
        // Searches with the keyword stored by the last text event, not with the box content.
        doSwitch(INDEX_SEARCH_RESULT);
    }
}
