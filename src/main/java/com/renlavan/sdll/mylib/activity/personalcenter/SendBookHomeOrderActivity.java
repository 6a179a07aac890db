/*
 * Shows the user's home-delivery orders under five tabs, each backed by its own fragment in
 * R.id.container. Each tab click first greys every button with intiButton, then highlights the
 * clicked one and passes its tab code to doSwitchFragment. doSwitchFragment builds a new fragment
 * each time and replaces whatever the container held. onActivityResult uses the two public request
 * codes to call reset on the all-orders or unpaid-orders fragment it last created.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderAllFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderCancelFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderPayDoneFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderPayUndoneFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderReceiveUndoneFragment;

public class SendBookHomeOrderActivity extends MyActivity implements
		View.OnClickListener {
	/**
	 * Public request codes checked in onActivityResult. A RESULT_OK under one of them resets the
	 * matching fragment.
	 */
	public static final int REQUST_PAY_WAY_ALL = 1;
	public static final int REQUST_PAY_WAY_UNDONE = 2;
	/**
	 * Tab codes used only as switch keys between onClick, initData and doSwitchFragment, so within
	 * this class only their distinctness matters.
	 */
	private final int ALL = -1;
	private final int PAY_DONE = 2;
	private final int CANCEL = 0;
	private final int RECEIVE_UNDONE = 3;
	private final int PAY_UNDONE = 1;
	
	private ImageView btnLeft;
	private TextView textTitle;
	private SearchButton  btnAll,btnPayDone,btnCancel,
			btnReceiveUndone,btnPayUndone;
	/**
	 * Each field keeps the last instance created for its tab. That instance may no longer be shown
	 * once another tab has replaced it.
	 */
	private SendBookHomeOrderAllFragment sendBookHomeOrderAllFragment;
	private SendBookHomeOrderPayDoneFragment sendBookHomeOrderPayDoneFragment;
	private SendBookHomeOrderCancelFragment sendBookHomeOrderPayCancelFragment;
	private SendBookHomeOrderReceiveUndoneFragment sendBookHomeOrderReceiveUndoneFragment;
	private SendBookHomeOrderPayUndoneFragment sendBookHomeOrderPayUndoneFragment;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_send_book_home_order;
	}

	private void findView() {
		btnLeft = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnAll = (SearchButton) findViewById(R.id.btn_all);
		btnPayDone = (SearchButton) findViewById(R.id.btn_pay_done);
		btnPayUndone = (SearchButton) findViewById(R.id.btn_pay_undone);
		btnReceiveUndone = (SearchButton) findViewById(R.id.btn_receive_undone);
		btnCancel = (SearchButton) findViewById(R.id.btn_cancel);
	}

	private void initData() {
		getActionBar().hide();
		// Greys all buttons first and then highlights "全部", so the screen opens on the all-orders
		// tab.
		intiButton();
		textTitle.setText("送书上门订单");
		btnAll.initBtn(R.color.color_14c972, "全部", R.color.white);
		doSwitchFragment(ALL);
	}

	private void setListener() {
		btnLeft.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnPayDone.setOnClickListener(this);
		btnPayUndone.setOnClickListener(this);
		btnReceiveUndone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	private void intiButton() {
		// Transparent background with grey text is the unselected style; the selected style is the
		// green background with white text.
		btnAll.initBtn(android.R.color.transparent, "全部", R.color.color_737373);
		btnPayDone.initBtn(android.R.color.transparent, "待打包", R.color.color_737373);
		btnPayUndone.initBtn(android.R.color.transparent, "待付款", R.color.color_737373);
		btnReceiveUndone.initBtn(android.R.color.transparent, "待收货", R.color.color_737373);
		btnCancel.initBtn(android.R.color.transparent, "已取消", R.color.color_737373);
	}

	@Override
	public void onClick(View view) {
		// Resets every button before the switch so only the clicked tab ends up highlighted. The
		// back button also resets them just before finishing.
		intiButton();
		switch (view.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_all:
			btnAll.initBtn(R.color.color_14c972, "全部", R.color.white);
			doSwitchFragment(ALL);
			break;
		case R.id.btn_pay_undone:
			btnPayUndone.initBtn(R.color.color_14c972, "待付款", R.color.white);
			doSwitchFragment(PAY_UNDONE);
			break;
		case R.id.btn_pay_done:
			btnPayDone.initBtn(R.color.color_14c972, "待打包", R.color.white);
			doSwitchFragment(PAY_DONE);
			break;
		case R.id.btn_receive_undone:
			btnReceiveUndone.initBtn(R.color.color_14c972, "待收货", R.color.white);
			doSwitchFragment(RECEIVE_UNDONE);
			break;
		case R.id.btn_cancel:
			btnCancel.initBtn(R.color.color_14c972, "已取消", R.color.white);
			doSwitchFragment(CANCEL);
			break;
		default:
			break;
		}
	}

	/**
	 * Unknown codes leave the transaction uncommitted and the container unchanged.
	 */
	private void doSwitchFragment(int code) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (code) {
		case ALL:
			// A fresh fragment each time, so selecting the same tab again reloads its content.
			// replace removes whatever fragment the container held.
			sendBookHomeOrderAllFragment = new SendBookHomeOrderAllFragment();
			fragmentTransaction.replace(R.id.container,sendBookHomeOrderAllFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// commit schedules the transaction to run on the main thread, so the new fragment is
			// not attached the moment this returns.
			fragmentTransaction.commit();
			break;
		case CANCEL:
			sendBookHomeOrderPayCancelFragment = new SendBookHomeOrderCancelFragment();
			fragmentTransaction.replace(R.id.container,sendBookHomeOrderPayCancelFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case PAY_UNDONE:
			sendBookHomeOrderPayUndoneFragment = new SendBookHomeOrderPayUndoneFragment();
			fragmentTransaction.replace(R.id.container,sendBookHomeOrderPayUndoneFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case PAY_DONE:
			sendBookHomeOrderPayDoneFragment = new SendBookHomeOrderPayDoneFragment();
			fragmentTransaction.replace(R.id.container,sendBookHomeOrderPayDoneFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case RECEIVE_UNDONE:
			sendBookHomeOrderReceiveUndoneFragment = new SendBookHomeOrderReceiveUndoneFragment();
			fragmentTransaction.replace(R.id.container,sendBookHomeOrderReceiveUndoneFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUST_PAY_WAY_ALL) {
			if (resultCode == RESULT_OK) {
				// The null check covers the case where no all-orders fragment has been created
				// yet.
				if (sendBookHomeOrderAllFragment != null)
					sendBookHomeOrderAllFragment.reset();
			}
		}else if (requestCode == REQUST_PAY_WAY_UNDONE) {
			if (resultCode == RESULT_OK) {
				// reset is called on the last unpaid-orders fragment created, even if another tab
				// is currently shown.
				if (sendBookHomeOrderPayUndoneFragment != null)
					sendBookHomeOrderPayUndoneFragment.reset();
			}
		}

	}

}
