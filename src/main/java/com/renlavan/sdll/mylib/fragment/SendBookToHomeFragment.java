/*
 * Shows the delivery form: a radio group for the delivery kind, plus rows for choosing an address,
 * a date and the books, and a field for address details. The layout is inflated once and kept.
 * onActivityCreated binds every widget and then attaches the listeners. Of the click targets, only
 * the book row does anything: it replaces the host's return_container with a new
 * SelectReturnBookFragment. The address row, the date row and the radio changes reach their
 * handlers but have no action.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;

public class SendBookToHomeFragment extends SuperFrament {

	private RadioGroup radioGroup;
	private RadioButton radioSendHome;
	private RadioButton radioSendLocation;
	private LinearLayout btnSelectAddress;
	private TextView textSelectAddress;
	private EditText editAddressDetial;
	private LinearLayout btnSelectDate;
	private TextView textSelectDate;
	private LinearLayout btnSelectBook;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeping the root view means that text typed into the form is kept on the same view
		// objects. This holds as long as this fragment instance is the one shown again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_send_book_to_home,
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

	/**
	 * Clicks on the address row and the date row also arrive here, but they match no case and are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_selct_books:
			// Uses the host activity's fragment manager, so the fragment must be attached. A new
			// SelectReturnBookFragment is created on every click. The replace is not added to the
			// back stack.
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			SelectReturnBookFragment sendBookToHomeFramgent = new SelectReturnBookFragment();
			fragmentTransaction.replace(R.id.return_container,
					sendBookToHomeFramgent);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;

		}
	}

	@Override
	public void findView() {
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		radioSendHome = (RadioButton) rootView
				.findViewById(R.id.radio_send_to_home);
		radioSendLocation = (RadioButton) rootView
				.findViewById(R.id.radio_send_to_location);
		btnSelectAddress = (LinearLayout) rootView
				.findViewById(R.id.btn_show_selct_address);
		textSelectAddress = (TextView) rootView
				.findViewById(R.id.text_select_address);
		editAddressDetial = (EditText) rootView
				.findViewById(R.id.edit_address_detial);
		btnSelectDate = (LinearLayout) rootView
				.findViewById(R.id.btn_show_selct_date);
		textSelectDate = (TextView) rootView
				.findViewById(R.id.text_select_date);
		btnSelectBook = (LinearLayout) rootView
				.findViewById(R.id.btn_show_selct_books);

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListener() {
		// findView must already have run, or these fields are null. onActivityCreated calls the
		// two in that order.
		btnSelectAddress.setOnClickListener(this);
		btnSelectDate.setOnClickListener(this);
		btnSelectBook.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both delivery choices are recognised here, but neither one changes any state
				// yet.
				switch (checkedId) {
				case R.id.radio_send_to_home:

					break;
				case R.id.radio_send_to_location:

					break;
				}
			}
		});
	}

}
