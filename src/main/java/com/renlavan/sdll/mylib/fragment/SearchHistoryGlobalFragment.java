/*
 * Shows the saved search keywords for the global search and sends a tapped keyword back into that
 * search. Each time its view is created it reads the stored queries from SQLiteDBManager into
 * list, shows them through an ArrayAdapter, and wires the clear button and item clicks. A tapped
 * row gives its keyword to the instance held in the static field
 * NormalSearchGlobalFragment.normalSearchGlobalFragment, first through searchResult and then
 * through seHistorySearch. The clear button deletes every stored query and hides the list. The
 * database read happens in initData, so findView must have bound the button and list before it
 * runs.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.androidquery.util.AQUtility;
import com.renlavan.mylib.util.QueryString;
import com.renlavan.mylib.util.SQLiteDBManager;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Book;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryGlobalFragment extends SuperFrament {
    private SQLiteDBManager dbManager;
    private ListView historyListView;
    private Button btnClearSearchHistory;
    /**
     * Mirrors the adapter rows in order, so a click position is used as an index; null when the
     * database has no queries.
     */
    private List<String> list;
    private LayoutInflater inflater;
    private List<Book> tempList = new ArrayList<Book>();

    private View myView;

    public SearchHistoryGlobalFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A new view is inflated on every call and no view is cached, so the history list is
        // rebuilt from the database each time.
        final View rootView = inflater.inflate(R.layout.fragment_new_search_history, container, false);
        myView = rootView;
        findView();
        initData();
        // The order matters: findView binds the widgets that initList and the listeners use.
        setListener();
        return rootView;
    }

    @Override
    public void findView() {
        historyListView = (ListView) myView.findViewById(R.id.search_history_list);
        btnClearSearchHistory = (Button) myView.findViewById(R.id.btn_clear_history);
    }

    @Override
    public void initData() {
        dbManager = new SQLiteDBManager(getActivity());
        initList();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_clear_history:
                // Only the database and the list's visibility change; list still holds the old
                // keywords until initList runs again with a new view.
                dbManager.clearQueryString();
                historyListView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setListener() {
        btnClearSearchHistory.setOnClickListener(this);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // The bound check keeps a click from indexing past the end of list or into a null
                // list.
                if (list != null && list.size() > position) {
                    final String keyword = list.get(position);
                    // searchResult is called before seHistorySearch, both with the same keyword.
                    NormalSearchGlobalFragment.normalSearchGlobalFragment.searchResult(keyword);
                    NormalSearchGlobalFragment.normalSearchGlobalFragment.seHistorySearch(keyword);
                }
            }
        });
    }

    /**
     * 
     * @Method: initList
     * @Description: 初始化list
     */
    void initList() {
        final List<QueryString> listQuery = dbManager.retrieveQueryString();
        // list is only filled when stored rows exist. Otherwise it is left null.
        list = null;
        if (listQuery != null && listQuery.size() > 0) {
            list = new ArrayList<String>();
            for (final QueryString queryString : listQuery) {
                list.add(queryString.queryString);
            }
        }
        // With an empty history the button is hidden and the list keeps whatever adapter it had,
        // none on a new view.
        if (list == null || list.isEmpty()) {
            btnClearSearchHistory.setVisibility(View.GONE);
        } else {
            btnClearSearchHistory.setVisibility(View.VISIBLE);
            // Each row uses item_n_hot_search, with the keyword written into its search_word text
            // view.
            final ArrayAdapter<String> hotAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.item_n_hot_search, R.id.search_word, list);
            historyListView.setAdapter(hotAdapter);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Debug log of the lifecycle step, under the tag QueryFragment.
        AQUtility.debug("QueryFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AQUtility.debug("QueryFragment", "onDestroy");
    }

    @Override
    public void onApiReturn(final int handle, final int success, final String message) {
        super.onApiReturn(handle, success, message);
    }

    private void updateUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics times how long this page is visible.
        MobclickAgent.onPageStart("SearchHistoryGlobalFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchHistoryGlobalFragment");
    }
}
