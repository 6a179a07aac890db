/*
 * Shows the user's collected studies in a pull-to-refresh list, loaded page by page through
 * ApiHelper. onActivityCreated builds the views and adapter, then the helper, then the listeners.
 * onResume and pull-down reset pageNo to 1 and clear tempList before requesting, while pull-up
 * advances pageNo. Replies arrive in onApiReturn: handle 188 appends the latest page read from
 * AppUtility, and handle 169 reloads from page one. tempList holds every page received since the
 * last reset and backs both the adapter and item clicks.
 */
package com.renlavan.sdll.mylib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renlavan.sdll.mylib.data.StudyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 收藏课程的Fragment
 */

public class StudyCollectionFragment extends SuperFrament implements  FindStudyAdapter.DeleteFavListener{

    private View rootView;
    private ImageView bgtnBack;
    private TextView textTitle;
    private PullToRefreshListView pullListView;
    private ListView studyCollectionList;
    private ProgressBar progress;
    private ApiHelper apihelper=null;
    private FindStudyAdapter  adapter;
    private List<StudyInfo> studyList;
    /**
     * pageNo is the next page to request, starting at 1; pageSize is both the request size and the
     * threshold that decides whether pull-up stays enabled.
     */
    private int  pageNo=1,pageSize=10;
    /**
     * Must be cleared whenever pageNo goes back to 1, or page one would be appended after the old
     * rows.
     */
    private List<StudyInfo>  tempList = new ArrayList<StudyInfo>();
    @Override
    public void findView() {
        bgtnBack = (ImageView) rootView.findViewById(R.id.btn_menu_left);
        textTitle = (TextView) rootView.findViewById(R.id.text_title);
        pullListView=(PullToRefreshListView)rootView.findViewById(R.id.list_book_collection);
        studyCollectionList=pullListView.getRefreshableView();
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Passing this registers the fragment as the adapter's DeleteFavListener, so the adapter
        // can call deleteFav.
        adapter=new FindStudyAdapter(getActivity(),this);
        adapter.setIsCollect(true);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Every request goes through apihelper, so it must exist before setListener attaches
        // handlers and before onResume sends the first request.
        apihelper=new ApiHelper(this,getActivity(),progress);

    }

    @Override
    public void setListener() {
        studyCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StudyInfoActivity.class);
                // position 0 is the pull-to-refresh header
                intent.putExtra("study", (Serializable)tempList.get(position - 1));
                startActivity(intent);
            }
        });


        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo=1;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept and reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_collection,
                    container, false);
        }

        return rootView;
    }

    @Override
    public void onClick(View arg0) {


    }

    @Override
    public void deleteFav(StudyInfo studyInfo, int pos) {
        // pos is not used; the list is rebuilt only when a reply reaches onApiReturn.
        String libid= String.valueOf(studyInfo.getLibid());
        String userid= AppUtility.user.getUserId();
        try {
            apihelper.requestFavPraise("",userid, 5,0,"",libid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStudyCollect(int pageNo,int pageNum){
        // Nothing is sent while AppUtility.user is null, so the list keeps its current rows.
        if (AppUtility.user != null) {
            try {
                apihelper.requestStudyCollect(String.valueOf(pageNo),String.valueOf(pageNum));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onApiReturn(int handle, int success, String api) {
        super.onApiReturn(handle, success, api);
        // The refresh indicator is stopped for every reply, whatever its handle or result.
        pullListView.onRefreshComplete();
        if(handle==188 && success==1){
            updateUI();
        }
        if(handle==169 && success==1){
            // This reload passes the literals 1 and 10 rather than pageNo and pageSize.
            pageNo=1;
            tempList.clear();
            requestStudyCollect(1, 10);
        }
    }

    private void updateUI() {
        studyList = AppUtility.getStudyListCollection().getstudyLists();
        if (studyList != null) {
            // A full page (10 of pageSize 10) keeps both pull directions. A short page such as 7
            // leaves only pull-down, because no further page is expected.
            if (studyList.size() == pageSize) {
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Each page is appended to tempList, and the adapter is handed that same list on every
            // update.
            tempList.addAll(studyList);
            adapter.setData(tempList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: findView creates pullListView, studyCollectionList and the adapter
        // used by setListener, and initData creates apihelper.
        findView();
        initData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload on every resume refreshes the list after returning from StudyInfoActivity.
        pageNo=1;
        tempList.clear();
        requestStudyCollect(1, 10);
    }
}
