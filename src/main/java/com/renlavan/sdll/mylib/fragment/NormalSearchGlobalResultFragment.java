/*
 * Shows paged global search results in a pull-to-refresh list. initData reads the keyword and
 * optional page values from the arguments and sends the first request. ApiHelper replies through
 * onApiReturn, which stops the refresh indicator and, on success, appends the items AppUtility
 * holds to tempList, the list the adapter shows. Pull-down restarts at page 1 with an empty list,
 * and pull-up asks for the next page. searchResult records which of the two is running so that
 * failures get the matching message.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.SQLiteDBManager;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.SearchBookDetailActivity;
import com.renlavan.sdll.mylib.adapter.SearchGlobalBookAdapter;
import com.renlavan.sdll.mylib.data.GlobalBook;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NormalSearchGlobalResultFragment extends SuperFrament {
    private View rootView;

    private PullToRefreshListView listSearch;
    private SearchGlobalBookAdapter adapter;
    private ProgressBar progressBar;
    private ApiHelper apiHelper;
    private SQLiteDBManager dbManager;

    private String keyword;
    /**
     * Defaults used when the arguments carry no page values.
     */
    private int pageIndex = 1;
    private int pageCounts = 10;
    //1 代表刷新，2 代表加载更多
    private int searchResult = 1;
    /**
     * Collects every page loaded since the last pull-down; item clicks index into it.
     */
    private List<GlobalBook> tempList = new ArrayList<GlobalBook>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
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
        listSearch = (PullToRefreshListView) rootView.findViewById(R.id.list_search_book);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
        apiHelper = new ApiHelper(this, getActivity(), progressBar);
        dbManager = new SQLiteDBManager(getActivity());
        adapter = new SearchGlobalBookAdapter(getActivity());
        listSearch.setAdapter(adapter);
        Bundle bundle = getArguments();
        // Arguments must be present here; both parent screens shown set them, with a keyword,
        // before adding this fragment.
        keyword = bundle.getString("keyword");
        if (bundle.containsKey("pageIndex")) {
            pageIndex = bundle.getInt("pageIndex");
        }

        if (bundle.containsKey("pageCounts")) {
            pageCounts = bundle.getInt("pageCounts");
        }
        requestSearch(keyword, pageIndex, pageCounts);
    }

    private void requestSearch(String keywords, int pageIndex, int pageCounts) {
        if (keywords != null && !"".equals(keywords)) {
            // Each non-empty query is recorded in the local database before the network request is
            // sent.
            dbManager.saveQueryString(keywords, null, 0);

            try {
                apiHelper.requestNormalGlobalSearch(keywords, pageIndex, pageCounts);
            } catch (Exception e) {
                e.printStackTrace();
                StringUtils.showMsg(getActivity(), "查询失败，请重试");
                listSearch.onRefreshComplete();
                // Undoes the pageIndex++ of a failed pull-up so the next pull-up asks for the same
                // page again. For example, if page 3 throws, pageIndex goes back to 2.
                if (searchResult == 2 && this.pageIndex > 1) {
                    this.pageIndex--;
                }
            }
        } else {
            StringUtils.showMsg(getActivity(), "请输入查询关键字");
            listSearch.onRefreshComplete();
        }
    }

    @Override
    public void setListener() {
        listSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clear first so the reply replaces the list instead of appending to it. The
                // adapter holds this same list, so the rows go with it.
                tempList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                searchResult = 1;
                requestSearch(keyword, pageIndex, pageCounts);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before requesting; if the request throws, requestSearch rolls this
                // back.
                pageIndex++;
                searchResult = 2;
                requestSearch(keyword, pageIndex, pageCounts);
            }
        });

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of tempList, so position 1 opens tempList index 0.
                AppUtility.setCurrentGlobalBook(tempList.get(position - 1));
                Intent intent = new Intent(getActivity(), SearchBookDetailActivity.class);
                intent.putExtra("globalbook", (Serializable) tempList.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onApiReturn(int handle, int success, String response) {
        super.onApiReturn(handle, success, response);
        // The refresh indicator is stopped for every reply, whatever its handle.
        listSearch.onRefreshComplete();
        // Only replies with handle 168 change the list or show a message.
        if (handle == 168) {
            if (success == 1) {
                updateUI();
            } else {
                if (searchResult == 1) {
                    StringUtils.showMsg(getActivity(), "未查询到该类图书");
                } else {
                    StringUtils.showMsg(getActivity(), "没有更多该类图书");
                }
            }
        }
    }

    private void updateUI() {
        List<GlobalBook> temp = AppUtility.getQueryGlobalBook().getItems();
        if (temp != null) {
            // Exactly 10 items keeps pull-up enabled for another page. For example, 7 items means
            // no further page, so only pull-down remains.
            if (temp.size() == 10) {
                listSearch.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Appends to the existing rows; a pull-down has already emptied tempList, so after a
            // refresh only the new page shows.
            tempList.addAll(temp);
            adapter.setData(tempList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NormalSearchGlobalResultFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NormalSearchGlobalResultFragment");
    }
}
