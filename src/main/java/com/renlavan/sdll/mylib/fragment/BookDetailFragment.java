/*
 * Book detail screen that hosts a description panel and a comments panel in R.id.child_container
 * and switches between them with two segmented buttons. initData adds a BookDetailDisFragment as
 * the first visible child and records it in mContent. onClick then restyles both buttons, marks
 * the tapped one and calls switchContent, which hides the current child and either adds or shows
 * the target. Child fragments are kept after creation, so switching back shows the earlier
 * instance with its state. The description child is created without arguments, so its book is null
 * and it shows the current book list's summary without recommendations.
 */
package com.renlavan.sdll.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 图书详情
 * 
 */
public class BookDetailFragment extends SuperFrament {

	private View rootView;
	private ImageView imageBook;
	private TextView textBookName;
	private TextView textBookAuther;
	private TextView textBookPublisher;
	private TextView textBookISBN;
	private TextView textBookLocation;
	private TextView textBookBorrowNum;
	private TextView textBookTotalNum;
	private Button btnBorrow;
	private Button btnBuy;
	private ImageView btnRecommend;
	private TextView textRecomendNum;
	private ImageView btnFav;
	private TextView textFavMsg;
	private ImageView btnShare;
	private Button btnBookDis;
	private Button btnBookCommon;

	/**
	 * The child currently visible in child_container; switchContent compares against it and
	 * updates it.
	 */
	private Fragment mContent;
	private BookDetailDisFragment bookDisFragment;
	private BookCommentFragment bookCommentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detail,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up before initData and setListener use them.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_book_dis:
			// Both buttons are reset to the unselected style first, then the tapped one gets the
			// filled style.
			initComDisButton();
			btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_a0a0a0);
			btnBookDis.setTextColor(getResources().getColor(R.color.white));
			// Only created here if still null; initData has already created one, so this normally
			// reuses it.
			if (bookDisFragment == null) {
				bookDisFragment = new BookDetailDisFragment();
			}
			switchContent(mContent, bookDisFragment);
			break;
		case R.id.btn_book_comments:
			initComDisButton();
			btnBookCommon
					.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
			btnBookCommon.setTextColor(getResources().getColor(R.color.white));
			// The comments fragment is reused, so it is added once and shown again on later
			// clicks.
			if (bookCommentFragment == null) {
				bookCommentFragment = new BookCommentFragment();
			}
			switchContent(mContent, bookCommentFragment);
			break;
		case R.id.btn_menu_left:
			// Popping only when entries exist avoids popping an empty back stack of the activity's
			// fragment manager.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			break;
		}
	}

	/**
	 * The from argument is what gets hidden, so callers pass mContent. For example, the first tap
	 * on comments hides the description and adds the comments fragment; a later tap on description
	 * finds it already added and just shows it while hiding comments.
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Switching to the fragment already shown does nothing, which also keeps the same fragment
		// from being added twice.
		if (mContent != to) {
			mContent = to;
			// The child fragment manager makes these fragments belong to this fragment rather than
			// to the activity.
			FragmentManager fm = this.getChildFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.child_container, to); // 隐藏当前的fragment，add下一个到Activity中
				transaction.commit();
			} else {
				transaction.hide(from).show(to); // 隐藏当前的fragment，显示下一个
				transaction.commit();
			}
		}
	}

	/**
	 * Puts both tabs in the outlined grey style.
	 */
	private void initComDisButton() {
		btnBookDis
				.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_a0a0a0);
		btnBookDis
				.setTextColor(getResources().getColor(R.color.color_a0a0a0));
		btnBookCommon
				.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_a0a0a0);
		btnBookCommon.setTextColor(getResources()
				.getColor(R.color.color_a0a0a0));
	}

	@Override
	public void findView() {
		initActionBar(rootView);
		imageBook = (ImageView) rootView.findViewById(R.id.image_book);
		textBookName = (TextView) rootView.findViewById(R.id.text_book_name);
		textBookAuther = (TextView) rootView.findViewById(R.id.text_book_auther);
		textBookPublisher = (TextView) rootView
				.findViewById(R.id.text_book_publisher);
		textBookISBN = (TextView) rootView.findViewById(R.id.text_book_isbn);
		textBookBorrowNum = (TextView) rootView
				.findViewById(R.id.text_book_borrow_number);
		textBookTotalNum = (TextView) rootView
				.findViewById(R.id.text_book_total_number);
		btnBuy = (Button) rootView.findViewById(R.id.btn_book_buy);
		btnBorrow = (Button) rootView.findViewById(R.id.btn_book_borrow);
		btnRecommend = (ImageView) rootView.findViewById(R.id.btn_recommend);
		textRecomendNum = (TextView) rootView
				.findViewById(R.id.text_recommend_number);
		btnFav = (ImageView) rootView.findViewById(R.id.btn_fav);
		textFavMsg = (TextView) rootView.findViewById(R.id.text_fav_msg);
		btnShare = (ImageView) rootView.findViewById(R.id.btn_share);
		btnBookDis = (Button) rootView.findViewById(R.id.btn_book_dis);
		btnBookCommon = (Button) rootView.findViewById(R.id.btn_book_comments);
	}

	@Override
	public void initData() {
		
		// 设置标题
		textTitle.setText(R.string.app_name);
		
		// A new description fragment is created and added each time initData runs, and it gets no
		// arguments.
		bookDisFragment = new BookDetailDisFragment();
		mContent = bookDisFragment;
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Nothing is hidden here, since this is the first child placed in the container.
		transaction.add(R.id.child_container, bookDisFragment).commit();
	}

	@Override
	public void setListener() {
		btnBack.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnBorrow.setOnClickListener(this);
		btnRecommend.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBookDis.setOnClickListener(this);
		btnBookCommon.setOnClickListener(this);
		btnFav.setOnClickListener(this);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("BookDetailFragment"); 
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("BookDetailFragment");
	}
}
