/*
 * Runs the screen for sending books to a reader's home and for home book returns, with two tab
 * buttons above a content area whose id is return_container. init inflates the layout, binds the
 * views, marks the send tab as selected and shows OpenVipFragment in the content area. Tab clicks
 * first reset both buttons to the unselected style and then restyle the pressed one. The fragments
 * shown here also replace one another in the same container. Presses on the right menu button go
 * to a SelectBookSubmitListener, if one has been set.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.OpenVipFragment;
import com.renlavan.sdll.mylib.fragment.SendBookToHomeFragment;

public class SendOrReturnBookActivity extends MyActivity implements
		View.OnClickListener {
	/**
	 * Codes accepted by doSwitchFragment. Each one picks which cached fragment is put into
	 * return_container.
	 */
	public static final int OPEN_VIP = 1;
	public static final int SEND_BOOK_TO_HOME = 2;

	private ImageView btnBack;
	private SearchButton btnSendBook;
	private SearchButton btnReturnBook;
	private ImageView btnMenuRight;
	/**
	 * Fragment instances are created on first use and then reused on later switches. Fragments
	 * that child fragments push into the container are separate new instances and are not stored
	 * here.
	 */
	private OpenVipFragment openVipFramgnet;
	private SendBookToHomeFragment sendBookToHomeFramgent;
	/**
	 * Stays null until something assigns it. onClick checks for null before calling it.
	 */
	private SelectBookSubmitListener listener;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The order matters: findView must run before initData, because initData restyles
		// btnSendBook and would fail on a null field. setLstener also needs the views to be bound.
		setContentView(getContainerView());
		findView();
		initData();
		setLstener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_send_return_book;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		btnSendBook = (SearchButton) findViewById(R.id.btn_normal_search);
		btnReturnBook = (SearchButton) findViewById(R.id.btn_advanced_search);
		btnMenuRight = (ImageView) findViewById(R.id.btn_menu_right);
	}

	private void initData() {
		getActionBar().hide();
		// Both buttons are reset first so that only the send tab ends up highlighted. This is the
		// same reset-then-highlight step that onClick uses.
		intiButton();
		btnSendBook.initBtn(R.color.white, "送书上门", R.color.white);
		doSwitchFragment(OPEN_VIP);
	}

	/**
	 * Replaces whatever is in return_container with the cached fragment for code, using a fade
	 * transition. The transaction is not added to the back stack. For any other code, the
	 * transaction is started but never committed, so nothing changes.
	 */
	private void doSwitchFragment(int code) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (code) {
		case OPEN_VIP:
			if (openVipFramgnet == null) {
				openVipFramgnet = new OpenVipFragment();
			}
			fragmentTransaction.replace(R.id.return_container,
					openVipFramgnet);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case SEND_BOOK_TO_HOME:
			if (sendBookToHomeFramgent == null) {
				sendBookToHomeFramgent = new SendBookToHomeFragment();
			}
			fragmentTransaction.replace(R.id.return_container,
					sendBookToHomeFramgent);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;

		}
	}

	private void intiButton() {
		// Puts both tab buttons into the unselected style: a transparent background with text
		// coloured color_e2e2e2.
		btnSendBook.initBtn(android.R.color.transparent, "送书上门",
				R.color.color_e2e2e2);
		btnReturnBook.initBtn(android.R.color.transparent, "上门还书",
				R.color.color_e2e2e2);
	}

	private void setLstener() {
		btnBack.setOnClickListener(this);
		btnSendBook.setOnClickListener(this);
		btnReturnBook.setOnClickListener(this);
		btnMenuRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_normal_search:
			intiButton();
			btnSendBook.initBtn(R.color.white, "送书上门", R.color.white);
			doSwitchFragment(SEND_BOOK_TO_HOME);
			break;
		// The return tab only changes the button styles. The fragment in the container stays as it
		// is.
		case R.id.btn_advanced_search:
			intiButton();
			btnReturnBook.initBtn(R.color.white, "上门还书", R.color.white);
			break;
		case R.id.btn_menu_right:
			// When no listener has been set, the press is ignored.
			if (listener != null) {
				listener.onclickSubmit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * SelectReturnBookFragment implements this interface. Its onclickSubmit moves the container on
	 * to SendSelectBookFragment.
	 */
	public interface SelectBookSubmitListener {
		public void onclickSubmit();
	}

}
