/*
 * Shows the hot search words in a plain ArrayAdapter and passes a tapped word on to a search page.
 * initData first shows the words AppUtility already holds and then asks ApiHelper for fresh ones.
 * A successful reply under handle 135 refills the same hotwords list that the adapter wraps.
 * searchHotword is protected, so a subclass can send the word to another search page while the
 * list logic stays shared.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 热门搜索: the server's hot words (handle 135, AppUtility.getHotwords). Tapping one puts it
 * into the search box of NormalSearchFragment and searches it.
 */
public class HotSearchFragment extends SuperFrament {

	private View rootView;
	private ListView hotListView;
	private ProgressBar progress;
	private TextView textNone;

	private ApiHelper apiHelper;
	/**
	 * The adapter wraps this very list, so updateUI changes it in place and never replaces it.
	 */
	private List<String> hotwords = new ArrayList<String>();
	private ArrayAdapter<String> hotAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_hot_search, container, false);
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
		hotListView = (ListView) rootView.findViewById(R.id.search_word_list);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		textNone = (TextView) rootView.findViewById(R.id.show_msg);
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		// Each word is bound to R.id.search_word of the row, as in the history list.
		hotAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_n_hot_search, R.id.search_word, hotwords);
		hotListView.setAdapter(hotAdapter);
		// The words of an earlier visit show at once; the request refreshes them.
		updateUI();
		try {
			apiHelper.obtainHotWords();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setListener() {
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards positions past the words, such as footer rows.
				if (position < hotwords.size()) {
					searchHotword(hotwords.get(position));
				}
			}
		});
	}

	/**
	 * Fills the search box with the word and runs the search in the hosting search page.
	 */
	protected void searchHotword(String hotword) {
		NormalSearchFragment searchFragment = NormalSearchFragment.normalSearchFragment;
		// Null when no search page is registered; the tap then does nothing.
		if (searchFragment != null) {
			// The box is filled before the search runs, so it shows the word that was searched.
			searchFragment.setHotSearch(hotword);
			searchFragment.searchResult(hotword);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void updateUI() {
		// Cleared and refilled from AppUtility, so the list mirrors the latest words with no
		// duplicates from an earlier fill.
		hotwords.clear();
		hotwords.addAll(AppUtility.getHotwords());
		hotAdapter.notifyDataSetChanged();
		textNone.setVisibility(hotwords.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// Skips the update when the view was never created, since updateUI touches its widgets.
		if (handle == 135 && success == 1 && rootView != null) {
			updateUI();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
