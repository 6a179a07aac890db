/*
 * Holds a search box above a child container that starts with FindBookChilderFragment and swaps to
 * SearchPersonalBookFragment when the search button is pressed. doSwitch replaces whatever is in
 * child_container with a new instance each time, passing the typed text as the "keywords" argument
 * for a search.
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

import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;

public class FindBooksFragment extends SuperFrament {

	private View rootView;
	private EditText editSearchKey;
	private Button btnSearch;
	private FindBookChilderFragment  findBookChilderFragment;
	private SearchPersonalBookFragment searchPersonalBookFragment;
	/**
	 * Indices that doSwitch maps to the browsing child and the search child.
	 */
	private final int INDEX_CHILDER = 1;
	private final int INDEX_SEARCH = 2;
	private String keywords;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_find_books, container, false);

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
			// The text is read before doSwitch so the bundle carries what is in the box at the
			// moment of the tap.
			keywords = editSearchKey.getText().toString();
			KeyBoardUtils.hideKeyboard(getActivity());
			doSwitch(INDEX_SEARCH);
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		editSearchKey = (EditText) rootView.findViewById(R.id.edit_search_key);
		btnSearch = (Button)rootView.findViewById(R.id.btn_search);
	}

	private void doSwitch(int index) {
		FragmentManager childFragmentManager = getChildFragmentManager();
	    FragmentTransaction childfragmentTransaction = childFragmentManager.beginTransaction();
	    // replace drops the previous child, so each switch starts a new fragment with none of the
	    // old one's list or mode.
	    switch(index){
		    case INDEX_CHILDER:
		    	findBookChilderFragment = new FindBookChilderFragment();
		    	childfragmentTransaction.replace(R.id.child_container, findBookChilderFragment);
		    	childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    	childfragmentTransaction.commit();
		    	break;
		    case INDEX_SEARCH:
		    	searchPersonalBookFragment = new SearchPersonalBookFragment();
		    	Bundle bundle = new Bundle();
				bundle.putString("keywords", keywords);
		    	searchPersonalBookFragment.setArguments(bundle);
		    	childfragmentTransaction.replace(R.id.child_container, searchPersonalBookFragment);
		    	childfragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    	childfragmentTransaction.commit();
		    	break;
	    	default:break;
	    }
	}

	@Override
	public void initData() {
		// The container first shows the browsing child, before any search.
		doSwitch(INDEX_CHILDER);
	}


	@Override
	public void setListener() {
		btnSearch.setOnClickListener(this);
	}

}
