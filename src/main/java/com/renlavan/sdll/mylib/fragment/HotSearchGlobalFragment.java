package com.renlavan.sdll.mylib.fragment;

/**
 * 热门搜索 of the cross-library search: the same hot words, searched in NormalSearchGlobalFragment.
 */
public class HotSearchGlobalFragment extends HotSearchFragment {

	@Override
	protected void searchHotword(String hotword) {
		NormalSearchGlobalFragment searchFragment = NormalSearchGlobalFragment.normalSearchGlobalFragment;
		if (searchFragment != null) {
			searchFragment.setHotSearch(hotword);
			searchFragment.searchResult(hotword);
		}
	}
}
