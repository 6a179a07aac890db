/*
 * Shows the reader's feedback entries and their replies in a pull-to-refresh list, ten per page.
 * Pulling down reloads page 1, and pulling up asks for the next page, a mode offered only after a
 * full page came back. onApiReturn takes replies under handle 167 from AppUtility, then replaces
 * or extends tempList, the adapter's only data. It shows the empty-list text when nothing is left.
 * Tapping a row opens FeedBackDetailActivity with that entry.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.FormatUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.FeedbackReply;
import com.renlavan.sdll.mylib.fragment.SuperFrament;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 查看反馈：本机提交过的意见反馈和回复，分页显示，点一条打开反馈详情。FeedBackActivity 的第二页。
 */
public class SeeFeedbackFragment extends SuperFrament {

	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView listFeedback;
	private TextView textNoFeedback;
	private ProgressBar progress;
	private FeedbackAdapter adapter;
	private ApiHelper apihelper;

	/**
	 * Backs the adapter; it is cleared only when a page-1 reply arrives, so later pages are
	 * appended.
	 */
	private List<FeedbackReply> tempList = new ArrayList<FeedbackReply>();
	/**
	 * Page of the request in flight: raised before a pull-up request and lowered again if that
	 * request fails.
	 */
	private int curPage = 1;
	/**
	 * Page size sent with each request, and also the test for whether another page may exist.
	 */
	private int pageColumns = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so a return to this fragment does not inflate it
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_see_feedback, container, false);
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
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.list_feedback);
		listFeedback = pullListView.getRefreshableView();
		textNoFeedback = (TextView) rootView.findViewById(R.id.text_show_no_book);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apihelper = new ApiHelper(this, getActivity(), progress);
		adapter = new FeedbackAdapter();
		listFeedback.setAdapter(adapter);
		// Only pull-down is allowed at first; pull-up is switched on once a full page has been
		// received.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		curPage = 1;
		requestFeedback();
	}

	@Override
	public void setListener() {
		listFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, so those are subtracted; for
				// example, position 1 with one header is entry 0, and header taps fall outside the
				// range and are ignored.
				int index = position - listFeedback.getHeaderViewsCount();
				if (index < 0 || index >= tempList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), FeedBackDetailActivity.class);
				intent.putExtra("feedback", (Serializable) tempList.get(index));
				startActivity(intent);
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				requestFeedback();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage++;
				requestFeedback();
			}
		});
	}

	private void requestFeedback() {
		try {
			apihelper.seeFeedback(curPage, pageColumns);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// Replies for other handles, or ones arriving after the fragment has left its activity,
		// are ignored, since the toasts need an activity.
		if (handle != 167 || getActivity() == null) {
			return;
		}
		// Ends the refresh animation for success and failure alike.
		pullListView.onRefreshComplete();
		if (success == 1) {
			List<FeedbackReply> replys = AppUtility.getFeedbackReplys().getItems();
			if (curPage == 1) {
				tempList.clear();
			}
			if (replys != null) {
				tempList.addAll(replys);
				// For example, 10 entries switch to BOTH so another pull-up is offered, while 7
				// mean the last page and allow pull-down only; a null list leaves the mode
				// unchanged.
				if (replys.size() == pageColumns) {
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// A failed pull-up undoes its curPage++, so the next pull-up asks for the same page
			// again; page 1 never drops below 1.
			if (curPage > 1) {
				curPage--;
			}
			if (!StringUtils.isEmpty(message)) {
				StringUtils.showMsg(getActivity(), message);
			}
		}
		// This runs after both outcomes, so a failed first load also shows the empty-list text.
		textNoFeedback.setVisibility(tempList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 反馈列表：问题、回复和时间
	 */
	private class FeedbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_see_feedback_item, parent, false);
				holder = new ViewHolder();
				holder.textTitle = (TextView) convertView.findViewById(R.id.text_feedback_title);
				holder.textDetails = (TextView) convertView.findViewById(R.id.text_feedback_details);
				holder.textTime = (TextView) convertView.findViewById(R.id.text_feedback_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FeedbackReply reply = tempList.get(position);
			holder.textTitle.setText(reply.getQuestiondesc());
			// An entry without a reply shows a placeholder instead of an empty line.
			if (StringUtils.isEmpty(reply.getReply())) {
				holder.textDetails.setText("暂无回复");
			} else {
				holder.textDetails.setText("回复：" + reply.getReply());
			}
			holder.textTime.setText(FormatUtility.dateFormat(reply.getCreattime(), "yyyy-MM-dd HH:mm"));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView textTitle;
		TextView textDetails;
		TextView textTime;
	}

	/**
	 * Page analytics start and end are paired by the same name in onResume and onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SeeFeedbackFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SeeFeedbackFragment");
	}
}
