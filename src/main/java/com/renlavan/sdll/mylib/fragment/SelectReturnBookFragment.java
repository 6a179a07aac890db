/*
 * Shows a grid of books to pick for return and acts as the host screen's submit listener. The grid
 * layout is inflated once and kept. After the activity is created, the grid gets a
 * ReturnBooksAdapter. When submit is called, the fragment replaces the host's return_container
 * with a new SendSelectBookFragment.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.SendOrReturnBookActivity;
import com.renlavan.sdll.mylib.adapter.ReturnBooksAdapter;

public class SelectReturnBookFragment extends SuperFrament implements
		SendOrReturnBookActivity.SelectBookSubmitListener {

	private View rootView;
	private GridView selectBookGrid;
	private ReturnBooksAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_select_return_books,
					container, false);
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

	}

	@Override
	public void findView() {
		selectBookGrid = (GridView) rootView.findViewById(R.id.select_return_book_grid);
	}

	@Override
	public void initData() {
		// getActivity() must be non-null here, which holds once the activity has been created.
		adapter = new ReturnBooksAdapter(getActivity());
		selectBookGrid.setAdapter(adapter);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onclickSubmit() {
		 FragmentManager fragmentManager = getActivity()
		 .getSupportFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager
		 .beginTransaction();
		 SendSelectBookFragment sendBookToHomeFramgent = new SendSelectBookFragment();
		 fragmentTransaction.replace(R.id.return_container,
		 sendBookToHomeFramgent);
		 fragmentTransaction
		 .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		 fragmentTransaction.commit();
	}

}
