/*
 * Hosts the current-borrow and borrow-history lists as two swappable fragments under a pair of tab
 * buttons, and offers a send-book entry. init inflates the layout, looks up the views and builds a
 * small popup. initData then picks the starting tab from the "type" extra, and setListener
 * attaches onClick to every button. onClick restyles the tabs and swaps the fragment. For the
 * send-book text, it checks the server's send-book setting and either shows its tips or starts the
 * send-book screen for a result, which onActivityResult passes on to the current-borrow fragment.
 */
package com.renlavan.sdll.mylib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ReturnBookHomeActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.SendBookHomeActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.CurrentBorrowFragment;
import com.renlavan.sdll.mylib.fragment.HistoryBorrowFragment;

public class BorrowActivity extends MyActivity implements View.OnClickListener {
	private Button btnBack;
	// 还书按钮
	private Button btnReturnBook;
	private SearchButton btnCurrentBorrow, btnHistoryBorrow;
	// "送书 还书"按钮
	private TextView textSendOrReturnBook;
	private View view;
	private PopupWindow popupWindow;
	private TextView textSendBookHome, textReturnBookHome;
	/**
	 * Codes that doSwitchFragment handles; any other value leaves the container unchanged.
	 */
	public static final int CURRENT_BOOK = 1;
	public static final int HISTORY_BOOK = 2;
	/**
	 * Each field holds the most recently created fragment of its kind; onActivityResult uses
	 * currentFragment.
	 */
	private CurrentBorrowFragment currentFragment;
	private HistoryBorrowFragment historyFragment;

	private String type;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			this.finish();
			break;
		case R.id.btn_menu_right:
			Intent returnBookIntnent = new Intent(BorrowActivity.this,
					ReturnBookActivity.class);
			startActivity(returnBookIntnent);
			break;
		case R.id.btn_current_borrow:
			// Each tab first resets both buttons to the default look, then restyles them so that
			// the tapped tab gets the white background.
			btnReturnBook.setVisibility(View.GONE);
			intiButton();
			btnCurrentBorrow.initBtn(R.drawable.bg_round_left_color_ffffff,
					"当前借阅", R.color.color_19c972);
			btnHistoryBorrow.initBtn(
					R.drawable.bg_round_right_color_19c972_line_white, "历史借阅",
					R.color.white);
			doSwitchFragment(CURRENT_BOOK);
			break;
		case R.id.btn_history_borrow:
			btnReturnBook.setVisibility(View.GONE);
			intiButton();
			btnCurrentBorrow.initBtn(
					R.drawable.bg_round_left_color_19c972_line_ffffff, "当前借阅",
					R.color.white);
			btnHistoryBorrow.initBtn(R.drawable.bg_round_right_color_ffffff,
					"历史借阅", R.color.color_19c972);
			doSwitchFragment(HISTORY_BOOK);
			break;
		case R.id.text_send_or_return_book:

			// isOpen must be present in the send-book config as an Integer; 0 means the feature is
			// closed, so its tips text is shown instead.
			int isOpen = (Integer) AppUtility.getMetadataConfig()
					.getSendBookOpen().get("isOpen");

			if (isOpen == 0) {
				new AlertDialog.Builder(BorrowActivity.this, R.style.alertdialog)
						.setMessage(
								(String) AppUtility.getMetadataConfig()
										.getSendBookOpen().get("tips"))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();
			} else {
				Intent sendBookIntent = new Intent(BorrowActivity.this,
						SendBookHomeActivity.class);
				// onActivityResult matches request code 29 and sends the result to the
				// current-borrow fragment.
				startActivityForResult(sendBookIntent, 29);
			}
			break;
		case R.id.text_return_book_home:
			popupWindow.dismiss();
			Intent returnBookIntent = new Intent(BorrowActivity.this,
					ReturnBookHomeActivity.class);
			startActivity(returnBookIntent);
			break;
		default:
			break;
		}
	}

	public void findView() {
		btnBack = (Button) findViewById(R.id.btn_menu_left);
		btnReturnBook = (Button) findViewById(R.id.btn_menu_right);
		btnCurrentBorrow = (SearchButton) findViewById(R.id.btn_current_borrow);
		btnHistoryBorrow = (SearchButton) findViewById(R.id.btn_history_borrow);
		// The right-hand return button starts hidden, and both tab handlers keep it hidden.
		btnReturnBook.setVisibility(View.GONE);

		textSendOrReturnBook = (TextView) findViewById(R.id.text_send_or_return_book);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.layout_send_or_return_book, null);
		// The popup size is 100 dp times the screen density, so at density 2.0 it is 200 px
		// square.
		float scale = getResources().getDisplayMetrics().density;
		popupWindow = new PopupWindow(view, (int) (100 * scale),
				(int) (100 * scale));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_background));

		textSendBookHome = (TextView) view.findViewById(R.id.text_send_book_home);
		textReturnBookHome = (TextView) view.findViewById(R.id.text_return_book_home);

	}

	public void initData() {
		getActionBar().hide();
		intiButton();
		textSendOrReturnBook.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}

		// Only the exact value "historyBorrow" opens the history tab; a missing or different type
		// shows current borrowing.
		if (type != null && "historyBorrow".equals(type)) {
			intiButton();
			btnCurrentBorrow.initBtn(
					R.drawable.bg_round_left_color_19c972_line_ffffff, "当前借阅",
					R.color.white);
			btnHistoryBorrow.initBtn(
					R.drawable.bg_round_right_color_ffffff_line_19c972, "历史借阅",
					R.color.color_19c972);
			doSwitchFragment(HISTORY_BOOK);
		} else {
			doSwitchFragment(CURRENT_BOOK);
		}

		// Focusable together with outside-touchable lets a tap outside the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
	}

	/**
	 * Default look: the current tab is selected and the history tab is outlined.
	 */
	private void intiButton() {
		btnCurrentBorrow.initBtn(R.drawable.bg_round_left_color_ffffff,
				"当前借阅", R.color.color_19c972);
		btnHistoryBorrow.initBtn(
				R.drawable.bg_round_right_color_19c972_line_white, "历史借阅",
				R.color.white);
	}

	private void doSwitchFragment(int code) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (code) {
		case CURRENT_BOOK:
			// A new fragment is created on every switch, so the replaced fragment and its loaded
			// data are discarded.
			currentFragment = new CurrentBorrowFragment();
			fragmentTransaction.replace(R.id.borrow_container,
					currentFragment);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case HISTORY_BOOK:
			historyFragment = new HistoryBorrowFragment();
			Intent intent = getIntent();
			// When the launching intent has a "params" string, it is passed on as the history
			// fragment's argument.
			if (intent != null && intent.hasExtra("params")) {
				Bundle bundle = new Bundle();
				bundle.putString("params", intent.getStringExtra("params"));
				historyFragment.setArguments(bundle);
			}
			fragmentTransaction.replace(R.id.borrow_container,
					historyFragment);
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;

		default:
			break;
		}
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnReturnBook.setOnClickListener(this);
		btnCurrentBorrow.setOnClickListener(this);
		btnHistoryBorrow.setOnClickListener(this);
		textSendOrReturnBook.setOnClickListener(this);
		textSendBookHome.setOnClickListener(this);
		textReturnBookHome.setOnClickListener(this);

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		// findView must run first, because initData and setListener both use the views and popup
		// it creates.
		this.findView();
		initData();
		setListener();

	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_borrow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当前借阅页面未创建时（如直接进入历史借阅）不转发结果
		if (requestCode == 29 && currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
