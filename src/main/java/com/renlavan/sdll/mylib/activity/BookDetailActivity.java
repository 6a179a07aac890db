/*
 * Shows one book's details and lets the user borrow or reserve it, like it, add it to their
 * collection and share it. The book comes from the intent in one of two ways. It can arrive as a
 * serialized Book or PraiseView. It can also arrive as a bookrecno/libcode/bookid triple, in which
 * case the full record is fetched first and the screen is filled when the reply arrives. Every
 * server call goes through ApiHelper, and each reply comes back in onApiReturn, told apart by a
 * handle number. Actions that need a user log in first, either silently with saved credentials or
 * through LoginActivity, and then resume the same action. Holdings, counts and the offline list
 * are read back from AppUtility's current book, which this screen keeps set.
 */
package com.renlavan.sdll.mylib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePhoneActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyInfoActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyPickBookAddressActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayCreditActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDepositActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDespoitAndCreditActivity;
import com.renlavan.sdll.mylib.adapter.OfflineHoldingInfoAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookPraiseInfo;
import com.renlavan.sdll.mylib.data.OrderStatus;
import com.renlavan.sdll.mylib.data.PraiseView;
import com.renlavan.sdll.mylib.fragment.BookCommentFragment;
import com.renlavan.sdll.mylib.fragment.BookDetailDisFragment;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * The fields hold the bound views, the book's identity (libcode, bookid, bookrecno) and the two
 * child fragments that take turns in child_container.
 */
public class BookDetailActivity extends MyActivity implements View.OnClickListener {
	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnRight;
	private Button btnBookDis;

	private Button btnBookCommon;
	private ScrollView srcollView;
	private TextView textBookName;
	private TextView textBookAuther;
	private TextView textBookPublisher;

	private TextView textBookISBN;
	private Button btnBorrow;
	private ImageView btnLike;
	private ImageView btnStore;
	private TextView textStore;
	private AlertDialog borrowDialog;
	private AlertDialog borrowSuccessDialog;
	private ProgressBar progress;
	private TextView textLikeNum;
	private TextView textLibraryBorrowNum;
	private TextView textlibraryTotalNum;
	private TextView textBorrowAddress;
	private TextView textBorrowPickAddress;

	private TextView textBorrowPickDescription;
	private TextView textPickSuspendDescription;
	private TextView textBookPrice;
	/**
	 * Stays null when the screen was opened with the id triple, until handle 199 builds it.
	 */
	private Book book;
	private BookDetailDisFragment bookDisFragment;

	private BookCommentFragment bookCommon;
	/**
	 * The fragment now shown in child_container; switchContent hides it when another tab is
	 * chosen.
	 */
	private Fragment mContent;
	private String libcode;
	private String bookid;
	/**
	 * A boxed Long, so it can be null; initData only fetches by id when it is non-null.
	 */
	private Long bookrecno;
	/**
	 * Used both as the request code and as the loginType extra for LoginActivity: 9 is borrow, 10
	 * is collect, 11 is like. onActivityResult resumes the matching action.
	 */
	private int loginCode; // 需要登录的submit
	private LinearLayout layoutShowNoImage;
	private TextView textCoverTitle;

	private Button btnOffline;
	private TextView textNotBorrowMsg;
	private AlertDialog offlineDialog;

	private LinearLayout linearlayoutShare;

	/**
	 * Reads the book's identity from the first intent extra that matches, checked in this order:
	 * "book", then "praiseBook" (converted with parseBook), then the three id extras. The first
	 * two paths also set AppUtility's current book. If nothing matches, every identity field stays
	 * null and initData only sets up the header.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("book")) {
			book = (Book) intent.getSerializableExtra("book");
			libcode = book.getLibcode();
			bookid = String.valueOf(book.getBookId());
			bookrecno = book.getBookRecNo();
			AppUtility.setCurrentBook(book);
		} else if (intent != null && intent.hasExtra("praiseBook")) {

			PraiseView praiseBook = (PraiseView) intent.getSerializableExtra("praiseBook");
			book = praiseBook.parseBook();
			libcode = book.getLibcode();
			bookid = String.valueOf(book.getBookId());
			bookrecno = book.getBookRecNo();
			AppUtility.setCurrentBook(book);
		} else if (intent != null && intent.hasExtra("bookrecno") && intent.hasExtra("libcode") && intent.hasExtra("bookid")) {
			// getLongExtra falls back to 0 if the extra is missing or not a long, even though
			// hasExtra passed.
			bookrecno = intent.getLongExtra("bookrecno", 0L);
			libcode = intent.getStringExtra("libcode");
			bookid = intent.getStringExtra("bookid");
		}

		// findView must run before initData and setListener, because both use the view fields it
		// assigns.
		findView();
		initData();
		setListener();
	}

	/**
	 * Reuses this instance for a different book. The identity is resolved the same way as in init,
	 * but the old fragments are torn down first so initData can attach new ones built with the new
	 * book.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent != null && intent.hasExtra("book")) {
			book = (Book) intent.getSerializableExtra("book");
			AppUtility.setCurrentBook(book);
			libcode = book.getLibcode();
			bookid = String.valueOf(book.getBookId());
			bookrecno = book.getBookRecNo();
		} else if (intent != null && intent.hasExtra("praiseBook")) {

			PraiseView praiseBook = (PraiseView) intent.getSerializableExtra("praiseBook");
			book = praiseBook.parseBook();
			libcode = book.getLibcode();
			bookid = String.valueOf(book.getBookId());
			bookrecno = book.getBookRecNo();
			AppUtility.setCurrentBook(book);
		} else if (intent != null && intent.hasExtra("bookrecno") && intent.hasExtra("libcode") && intent.hasExtra("bookid")) {
			// Clearing book makes initData take the fetch path instead of redrawing the previous
			// book.
			book = null;
			bookrecno = intent.getLongExtra("bookrecno", 0L);
			libcode = intent.getStringExtra("libcode");
			bookid = intent.getStringExtra("bookid");
		}

		// Both tab fragments are removed and nulled, because they were built with the old book in
		// their arguments. Without this, the comments tab would keep showing the previous book.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (bookDisFragment != null) {
			ft.remove(bookDisFragment);
			bookDisFragment = null;
		}
		if (bookCommon != null) {
			ft.remove(bookCommon);
			bookCommon = null;
		}
		ft.commit();
		srcollView.scrollTo(0, 0);
		srcollView.requestLayout();

		// Giving focus to the cover image at the top keeps the ScrollView from scrolling to a
		// focused child lower down.
		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();

		initData();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_book_detail;
	}

	/**
	 * Sets this screen's book as current again after returning from another screen. Holdings
	 * refresh and the offline dialog read AppUtility.getCurrentBook.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (book != null)
			AppUtility.setCurrentBook(book);
	}

	/**
	 * Also assigns imageBook, which is declared further down the class.
	 */
	public void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnRight = (ImageView) findViewById(R.id.btn_menu_right);
		srcollView = (ScrollView) findViewById(R.id.scroll_view);
		imageBook = (ImageView) findViewById(R.id.image_book);
		textBookName = (TextView) findViewById(R.id.text_book_name);
		textBookAuther = (TextView) findViewById(R.id.text_book_auther);
		textBookPublisher = (TextView) findViewById(R.id.text_book_publisher);
		textBookISBN = (TextView) findViewById(R.id.text_book_isbn);
		btnBorrow = (Button) findViewById(R.id.btn_book_borrow);
		btnLike = (ImageView) findViewById(R.id.btn_recommend);
		textLikeNum = (TextView) findViewById(R.id.text_recommend_number);
		btnStore = (ImageView) findViewById(R.id.btn_store);
		textStore = (TextView) findViewById(R.id.text_store_msg);
		btnBookDis = (Button) findViewById(R.id.btn_book_dis);
		btnBookCommon = (Button) findViewById(R.id.btn_book_comments);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		linearlayoutShare = (LinearLayout) findViewById(R.id.linearlayout_share);
		textLibraryBorrowNum = (TextView) findViewById(R.id.text_library_can_borrow_num);
		textlibraryTotalNum = (TextView) findViewById(R.id.text_library_total_num);
		textBookPrice = (TextView) findViewById(R.id.text_book_price);
		layoutShowNoImage = (LinearLayout) findViewById(R.id.item_show_no_image);
		textCoverTitle = (TextView) findViewById(R.id.item_cover_title);
		btnOffline = (Button) findViewById(R.id.btn_book_offline);
		textNotBorrowMsg = (TextView) findViewById(R.id.text_not_for_borrow_msg);
	}

	/**
	 * Creates an ApiHelper with this activity as the callback receiver and the progress bar to
	 * show. If book is present, the description fragment is attached and the UI is filled at once.
	 * Otherwise a complete id triple triggers a detail fetch, and handle 199 repeats the same
	 * setup.
	 */
	public void initData() {
		getActionBar().hide();
		// A new helper is built on every call, so onNewIntent also gets a fresh one.
		apihelper = new ApiHelper(this, this, progress);
		textTitle.setText(R.string.app_name);

		if (book != null) {

			// Takes the record number from the book itself, so later borrow and praise calls use
			// the book's own value.
			bookrecno = book.getBookRecNo();
			bookDisFragment = new BookDetailDisFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("book", book);
			bookDisFragment.setArguments(bundle);

			mContent = bookDisFragment;

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// add is used, not replace; onNewIntent removes earlier fragments before calling back
			// in here.
			ft.add(R.id.child_container, bookDisFragment).commit();

			initUI();

		} else if (bookrecno != null && libcode != null && bookid != null) {
			getBookDetail(bookrecno, libcode, bookid);
		}

	}

	/**
	 * The cover is loaded only when bookjpgs is non-empty and starts with "/". Otherwise the image
	 * is hidden and a placeholder shows the title. After the text fields are set, a holdings
	 * request is sent; its reply is handle 130.
	 */
	private void initUI() {
		if (book != null) {
			String sImage = book.getBookjpgs();

			if (sImage == null || sImage.equals("") || !sImage.startsWith("/")) {
				imageBook.setVisibility(View.GONE);
				layoutShowNoImage.setVisibility(View.VISIBLE);
				String title = book.getTitle();
				textCoverTitle.setText(title);

			} else {
				imageBook.setVisibility(View.VISIBLE);
				layoutShowNoImage.setVisibility(View.GONE);
				// The base URL is joined with the path. For example, base "B" and path "/c/1.jpg"
				// give "B/c/1.jpg".
				String imgUrl = String.format(AppUtility.getMetadataConfig()
						.getBaseImageUrl() + "%s", sImage);
				Log.e("imgUrl", imgUrl);

				ImageLoader.getInstance().displayImage(imgUrl, imageBook,
						ImageLoadUtils.getOptions());
			}

			textBookName.setText(book.getTitle());
			textBookAuther.setText(book.getAuthor());
			textBookPublisher.setText(book.getPublisher());
			textBookISBN.setText(book.getIsbn());
			// The reply arrives as handle 130. That handler refreshes the counts and then asks for
			// the like/collect state.
			obtainBookLibInfo(book);
			// bookid may be replaced again in handle 130 when the server's bookId is 0.
			bookid = String.valueOf(book.getBookId());
		}

		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();

	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnBorrow.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		linearlayoutShare.setOnClickListener(this);
		btnBookDis.setOnClickListener(this);
		btnBookCommon.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		btnOffline.setOnClickListener(this);
	}

	/**
	 * One listener for every clickable view, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_book_borrow:
			startBorrow();
			break;
		case R.id.btn_recommend:
			startLike();
			break;
		case R.id.linearlayout_share:

			// 分享功能
			Book bk = book;
			// Sharing needs a loaded book, so a tap before handle 199 arrives does nothing.
			if (bk == null)
				break;
			// The link carries all three identifiers, so it points at the same library record.
			String shareUri = String.format("%s/cloudils/book/sdll/share?bookrecno=%s&libcode=%s&bookid=%s",
					"http://books.example", bk.getBookRecNo(), libcode, bookid);
			// Uses whatever drawable the cover view holds right now, which may still be the
			// loader's placeholder.
			Bitmap bitmap = ImageUtils.drawable2Bitmap(imageBook.getDrawable());
			setShareContent(this, "《 " + bk.getTitle() + "》" + "的更多详情尽在" + shareUri, shareUri, bitmap,
					R.drawable.launcher);
			addCustomPlatforms();
			break;
		case R.id.btn_book_dis:
			// Both tab buttons are reset to their outline style, then the tapped one is filled.
			// The fragment is built once and reused afterwards.
			initComDisButton();
			btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_a0a0a0);
			btnBookDis.setTextColor(getResources().getColor(R.color.white));
			if (bookDisFragment == null) {
				bookDisFragment = new BookDetailDisFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				bookDisFragment.setArguments(bundle);
			}
			switchContent(mContent, bookDisFragment);
			break;
		case R.id.btn_book_comments:

			// Same steps as the description tab, but for the comments fragment on the right-hand
			// button.
			initComDisButton();
			btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
			btnBookCommon.setTextColor(getResources().getColor(R.color.white));
			if (bookCommon == null) {
				bookCommon = new BookCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				bookCommon.setArguments(bundle);
			}
			switchContent(mContent, bookCommon);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_store:
			startStore();
			break;
		case R.id.btn_book_offline:
			showBorrowOfflineInfoDialog();
			break;
		}
	}

	/**
	 * With a user, borrowing needs a pickup point (appartment) to be set; otherwise an alert is
	 * shown. Without a user, loginCode 9 is recorded. Saved credentials trigger a silent login
	 * with postAction 1, so handle 101 calls this method again. With no saved credentials,
	 * LoginActivity opens and onActivityResult case 9 resumes.
	 */
	public void startBorrow() {
		if (AppUtility.user != null) {
			app = AppUtility.user.getUserAppartment();
			district=AppUtility.user.getUserDistrict();
			district="0512001"; // 区县代码固定写死
			// StringUtils.isBlank treats null, empty and whitespace as unset; the alert's button
			// only closes it.
			if (StringUtils.isBlank(app)) {
				new AlertDialog.Builder(this).setTitle("我").setMessage("请先设置取书点!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else {
				showBorrowInfoDialog();
			}
		} else {

			loginCode = 9;
			if (AppUtility.checkMyAccount()) {
				try {
					postAction = 1;
					apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				onLogin();
			}

		}

	}

	/**
	 * Collecting is praiseBook with optype 4, and its reply is handle 169. The login fallback
	 * mirrors startBorrow with loginCode 10 and postAction 2.
	 */
	public void startStore() {
		if (AppUtility.user != null) {
			praiseBook(4);
		} else {
			loginCode = 10;
			if (AppUtility.checkMyAccount()) {
				try {
					postAction = 2;
					apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				onLogin();
			}

		}

	}

	/**
	 * The request code and the loginType extra are the same value, so the result can be routed
	 * back to the action that asked for login.
	 */
	private void onLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginType", loginCode);
		startActivityForResult(intent, loginCode);
	}

	/**
	 * Does nothing if to is already shown. On first use the fragment is added; after that it is
	 * only shown again. from is hidden, never removed, so each tab keeps its state.
	 * commitAllowingStateLoss lets the switch run even after the activity state has been saved.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (mContent != to) {
			mContent = to;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from); // 隐藏当前的fragment
				transaction.add(R.id.child_container, to); // 添加to
				transaction.commitAllowingStateLoss(); // 提交
			} else {
				transaction.hide(from); // 隐藏当前的fragment
				transaction.show(to); // 把对应的fragment显示出来
				transaction.commitAllowingStateLoss(); // 提交
			}
		}
	}

	// 设置按钮为普通状态
	private void initComDisButton() {
		btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_a0a0a0);
		btnBookDis.setTextColor(getResources().getColor(R.color.color_a0a0a0));

		btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_a0a0a0);
		btnBookCommon.setTextColor(getResources().getColor(R.color.color_a0a0a0));
	}

	/**
	 * Turns a status code into a message: 1 and 1055 share one text, 1054 and 1056 each have their
	 * own, and any other code gives an empty string.
	 */
	private String getErrorMsg(int code) {
		String msg = "";
		if (code == 1 || code == 1055) {
			msg = "您的借阅已接受，工作人员将尽快处理。";
		} else if (code == 1054) {
			msg = "工作人员正在为您找书.请耐心等待。";
		} else if (code == 1056) {
			msg = "非常抱歉，您选的书我们没有找到，请选择其他书。";
		}
		return msg;
	}

	/**
	 * Receives every ApiHelper reply. handle names the request and success is its status code. The
	 * base class handles the reply first.
	 */
	@Override
	public void onApiReturn(int handle, int success, final String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 101:
			// login
			if (success == 1) {
				// 由于登录操作
				if (postAction == 1) {
					// postAction was set just before the silent login and selects which action to
					// resume. Each branch checks that a user is now set.
					if (AppUtility.user != null) {
						startBorrow();
					}
				} else if (postAction == 2) {
					if (AppUtility.user != null) {
						praiseBook(4);
					}
				} else if (postAction == 3) {
					// Value 3 opens the comments tab with the same steps as tapping it.
					if (AppUtility.user != null) {
						initComDisButton();

						btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
						btnBookCommon.setTextColor(getResources().getColor(R.color.white));
						if (bookCommon == null) {
							bookCommon = new BookCommentFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("book", book);
							bookCommon.setArguments(bundle);
						}
						switchContent(mContent, bookCommon);
					}

				} else if (postAction == 4) {
					startLike();
				}

			} else if (success == 101) {
				// Status 101 means the saved credentials were refused, so the server message is
				// shown and interactive login opens.
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				onLogin();
			}
			break;
		case 109:

			// The borrow dialog's confirm made the button unclickable; every borrow reply, success
			// or not, makes it clickable again.
			btnBorrow.setClickable(true);

			// The status picks the follow-up. 1 shows the success dialog. -7 and -2 open a deposit
			// screen, -8 opens deposit plus credit, and -1 opens credit. -9 asks the user to bind
			// a phone, and -8001 lets the user continue anyway. Request codes 20 and 27 come back
			// to onActivityResult, which retries on RESULT_OK.
			switch (success) {
			case 1:
				showBorrowSuccessDialog();
				break;
			case -7:
				Toast.makeText(this, "押金不足，请转入押金", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, DepositInActivity.class);
				// The amounts passed to the prepay screens are read from
				// AppUtility.getReturnBorrowedInfo.
				intent.putExtra("deposit_need", AppUtility
						.getReturnBorrowedInfo().getSaving());
				startActivityForResult(intent, 20);
				break;
			case -8:
				Toast.makeText(this, "押金积分不足，请转入押金和充值积分", Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent(this,
						PrepayDespoitAndCreditActivity.class);
				intent3.putExtra("depositNeed", AppUtility
						.getReturnBorrowedInfo().getSaving());
				intent3.putExtra("integralNeed", AppUtility
						.getReturnBorrowedInfo().getIntegral());
				startActivityForResult(intent3, 20);
				break;

			case -2:
				Intent intent1 = new Intent(this, PrepayDepositActivity.class);
				intent1.putExtra("showDepositByBookPrice", true);
				intent1.putExtra("money", AppUtility
						.getReturnBorrowedInfo().getSaving());
				startActivityForResult(intent1, 20);
				break;
			case -9:
				showNoPhoneBindDialog();
				break;
			case -1:
				Intent intent2 = new Intent(this, PrepayCreditActivity.class);
				intent2.putExtra("integralNeed", AppUtility
						.getReturnBorrowedInfo().getIntegral());
				intent2.putExtra("integralBook", AppUtility
						.getReturnBorrowedInfo().getLoanIntegral());
				intent2.putExtra("integralCanUse", AppUtility
						.getReturnBorrowedInfo().getAvailableIntegral());
				intent2.putExtra("integraltotal", AppUtility
						.getReturnBorrowedInfo().getTotalIntegral());
				startActivityForResult(intent2, 27);
				break;
			case -8001:
				new AlertDialog.Builder(this).setTitle("提醒")
						.setMessage("借阅失败。\r\n" + message)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("继续借阅", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The retry passes false where the first attempt from the dialog passed
						// true.
						realBorrow(false);
					}
				}).show();
				break;
			default:
				new AlertDialog.Builder(this).setTitle("提醒").setMessage("借阅失败。\r\n" + message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			}
			break;
		case 111:// orderitem

			// Reserve reply; the borrow button is made clickable again here too.
			btnBorrow.setClickable(true);

			if (success == 1) {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约书成功。\r\n" + message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// After a successful reservation the holdings are fetched again,
								// so the counts and button match the new state.
								obtainBookLibInfo(book);
							}
						}).show();
			} else if (success == -8001) {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约失败。\r\n" + message)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("继续预约", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// realBorrow chooses between reserve and borrow again from the current
						// counts.
						realBorrow(false);
					}
				}).show();
			} else {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约失败。\r\n" + message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}

			break;
		// On success bookid is rebuilt from the current book, using the record number when bookId
		// is 0. For example, bookId 0 with recno 123 gives "123". The praise query runs even on
		// failure, so the like and collect icons still load.
		case 130:// queryBookInfo
			if (success == 1) {
				if (AppUtility.getCurrentBook().getBookId() == 0) {
					bookid = String.valueOf(AppUtility.getCurrentBook().getBookRecNo());
				} else {
					bookid = String.valueOf(AppUtility.getCurrentBook().getBookId());
				}
				refreshBorrowNumber();

			}
			queryBookPraiseInfo();
			break;
		// RESULT_OK is set so the caller can see that the like or collect state changed; the
		// counts are then fetched again.
		case 169:
			if (success == 1) {
				setResult(Activity.RESULT_OK);
				queryBookPraiseInfo();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		// isLike 1 shows the filled like icon. For isStore, 0 means not collected and any other
		// value means collected.
		case 175:
			if (success == 1) {
				BookPraiseInfo bp = AppUtility.getBookPraiseInfo();
				textLikeNum.setText("" + bp.getLikeNum());
				if (1 == bp.getIsLike()) {
					btnLike.setImageResource(R.drawable.icon_reminder_praised);
				} else {
					btnLike.setImageResource(R.drawable.icon_reminder);
				}
				if (bp.getIsStore() == 0) {
					btnStore.setImageResource(R.drawable.icon_fav_normal);
					textStore.setText("收藏");
				} else {
					btnStore.setImageResource(R.drawable.icon_fav_select);
					textStore.setText("已收藏");
				}
			}
			break;
		// Builds the Book from the rank book's base JSON and repeats initData's book path. On
		// failure there is nothing to show, so the activity finishes.
		case 199:
			// 获取一个完整的图书的信息
			if (success == 1) {
				book = new Book(AppUtility.getRankBook().buildJSONBaseInfo());
				AppUtility.setCurrentBook(book);
				bookDisFragment = new BookDetailDisFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				bookDisFragment.setArguments(bundle);

				mContent = bookDisFragment;

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.child_container, bookDisFragment).commit();

				initUI();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The counts are kept as strings because refreshborrowButton and realBorrow compare them with
	 * "0". isHideOrder must run before refreshborrowButton, which reads the flag it sets. The
	 * holdings rows and borrow button are hidden, and an HTML message shown instead, when
	 * isShowHoldinfo is false.
	 */
	private void refreshBorrowNumber() {
		// For example, available 2 and total 5 store libremain "2" and libtotal "5", displayed as
		// the two count labels.
		libremain = String.valueOf(AppUtility.getCurrentBook().getLibInfo().availableNumber);
		libtotal = String.valueOf(AppUtility.getCurrentBook().getLibInfo().totalNumber);
		reservation = String.valueOf(AppUtility.getCurrentBook().getLibInfo().reservation);
		textLibraryBorrowNum.setText("可借阅本数：" + libremain);
		textlibraryTotalNum.setText("总计数：" + libtotal);

		if (StringUtils.isEmpty(AppUtility.getCurrentBook().getPrice())) {
			textBookPrice.setVisibility(View.GONE);
		} else {
			textBookPrice.setText(AppUtility.getCurrentBook().getPrice());
		}
		isHideOrder();
		refreshborrowButton();
		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();

		if (AppUtility.getCurrentBook().isShowHoldinfo()) {
			textLibraryBorrowNum.setVisibility(View.VISIBLE);
			textlibraryTotalNum.setVisibility(View.VISIBLE);
			btnBorrow.setVisibility(View.VISIBLE);
			textNotBorrowMsg.setVisibility(View.GONE);
		} else {
			textLibraryBorrowNum.setVisibility(View.GONE);
			textlibraryTotalNum.setVisibility(View.GONE);
			btnBorrow.setVisibility(View.GONE);
			String notForBorrowMsg = AppUtility.getCurrentBook().getNotForBorrowMsg();
			textNotBorrowMsg.setText(Html.fromHtml(notForBorrowMsg));
			textNotBorrowMsg.setVisibility(View.VISIBLE);
		}
		// The offline button appears only when the current book has offline holdings, so the
		// dialog it opens always has rows.
		if (AppUtility.getCurrentBook().getOfflineHoldingInfoList().size() != 0) {
			btnOffline.setVisibility(View.VISIBLE);
		} else {
			btnOffline.setVisibility(View.GONE);
		}
	}

	/**
	 * Liking is praiseBook with optype 2. The login fallback uses loginCode 11 and postAction 4.
	 */
	private void startLike() {
		if (AppUtility.user != null) {
			praiseBook(2);
		} else {
			loginCode = 11;
			//是提交
			if (AppUtility.checkMyAccount()) {
				try {
					postAction = 4;
					apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				onLogin();
			}

		}
	}

	// 根据馆的预约设置和读者类型判断是否隐藏预约
	private void isHideOrder() {
		// With no user, reservation is always hidden. Otherwise the first OrderStatus whose
		// libcode matches is used. If none matches, the flag keeps its previous value. canOrder
		// "0" hides reservation.
		if (AppUtility.user == null) {
			isHideOrder = true;
			return;
		}
		List<OrderStatus> orderStatusList = AppUtility.getMetadataConfig().getOrderStatusList().getOrderStatusList();
		OrderStatus orderstatus = null;
		Iterator<OrderStatus> iterator = orderStatusList.iterator();
		while (iterator.hasNext()) {
			OrderStatus item = iterator.next();
			if (item.getLibcode().equals(libcode)) {
				orderstatus = item;
				break;
			}
		}
		if (orderstatus == null) {
			return;
		}
		if ("0".equals(orderstatus.getCanOrder())) {
			isHideOrder = true;
			return;
		}
		String useType = orderstatus.getUserType().trim();
		String useLibcodes = AppUtility.user.getLibcodes().trim();
		// Every user type is compared with every one of the user's libcodes, and the first exact
		// match shows reservation. For example, "A,B" against "B": A and B differ, so the flag is
		// true; then B matches B, so it becomes false. Only the whole strings are trimmed, so " B"
		// after a comma never equals "B".
		for (String m : useType.split(",")) {
			for (String n : useLibcodes.split(",")) {
				if (m.equals(n)) {
					isHideOrder = false;
					return;
				}
				isHideOrder = true;
			}
		}
	}

	/**
	 * The rules run in order. A total of "0" disables the button. Any remaining copies enable
	 * borrow. None remaining but reservations not "0" shows reserve, unless reservation is hidden.
	 * Anything else disables the button.
	 */
	private void refreshborrowButton() {
		if ("0".equals(libtotal)) {
			btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
			btnBorrow.setEnabled(false);
		} else if (!"0".equals(libtotal)) {
			if (!"0".equals(libremain)) {
				btnBorrow.setEnabled(true);
				btnBorrow.setBackgroundResource(R.drawable.borrow);
			} else if (!reservation.equals("0")) {
				if (isHideOrder) {
					btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
					btnBorrow.setEnabled(false);
				} else {
					btnBorrow.setBackgroundResource(R.drawable.reserve);
					// In reserve mode the count label is replaced with a zero-available text.
					textLibraryBorrowNum.setText("可借阅数：0");
					btnBorrow.setEnabled(true);
				}
			} else {
				btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
				btnBorrow.setEnabled(false);
			}
		}
	}

	/**
	 * 1 resumes borrow, 2 collect, 3 the comments tab and 4 like, in handle 101 after a silent
	 * login.
	 */
	int postAction = 0; // 登录之后的操作

	/**
	 * The counts start at "0", so the borrow button counts as unavailable until the holdings reply
	 * arrives.
	 */
	private boolean isHideOrder = false;
	private String libremain = "0";
	private String libtotal = "0";
	private String reservation = "0";
	ApiHelper apihelper = null;

	/**
	 * The user's appartment; startBorrow only checks that it is not blank.
	 */
	private String app = "";// 地址管理
	private String district = ""; // 所归属的区县。

	/**
	 * Codes 9, 10 and 11 resume the action only if a user now exists, whatever the resultCode.
	 * Codes 16 and 18 are passed on to the comments fragment. Codes 20 and 27 retry borrowing on
	 * RESULT_OK, and 21 fetches the holdings again. Code 111 refreshes the pickup fields of the
	 * open borrow dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult", "=================================");
		switch (requestCode) {
		case 9: // 借阅图书
			if (AppUtility.user != null) {
				startBorrow();
			}
			break;
		case 10: // 收藏
			if (AppUtility.user != null) {
				startStore();
			}

			break;
		case 11:
			if (AppUtility.user != null) {
				startLike();
			}
			break;
		case 16:// 评论
			if (bookCommon != null) {
				bookCommon.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 18:// 回复
			if (bookCommon != null) {
				bookCommon.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 20:// 压金不足
		case 27:
			if (resultCode == Activity.RESULT_OK) {
				startBorrow();
			}
			break;
		case 21:
			obtainBookLibInfo(book);
			break;
		case 111:
			if (resultCode == Activity.RESULT_OK) {
				// These views belong to the borrow dialog layout, and only that dialog starts
				// request 111, so they are bound by the time this runs.
				textBorrowAddress.setText(AppUtility.user.getAppartment());
				textBorrowPickAddress.setText(AppUtility.user.getPickAddress());
				textBorrowPickDescription.setText(AppUtility.user.getDescription());
				if ("1".equals(AppUtility.user.getSuspendflag())) {
					textPickSuspendDescription.setText(AppUtility.user.getSuspendmemo());
					textPickSuspendDescription.setVisibility(View.VISIBLE);
				} else {
					textPickSuspendDescription.setVisibility(View.GONE);
				}
			}
			break;
		}

	}

	/**
	 * 获取图书馆信息并刷新列表
	 * 
	 * @param book
	 */
	private void obtainBookLibInfo(Book book) {
		// The book's record number, libcode, ISBN and class number are sent; the reply is handle
		// 130. A JSONException while building the request is only printed.
		try {
			apihelper.obtainBookLibInfo(book.getBookRecNo(), book.getLibcode(), book.getIsbn(), book.getClassno());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirm opens ChangePhoneActivity without asking for a result, so the user must tap borrow
	 * again after binding a phone.
	 */
	private void showNoPhoneBindDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.no_phone_bind);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent(BookDetailActivity.this, ChangePhoneActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	private ImageView imageBook;

	/**
	 * Uses a custom layout. The current-borrow link opens BorrowActivity and leaves the dialog
	 * open, while close dismisses it.
	 */
	private void showBorrowSuccessDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		View layout = getLayoutInflater().inflate(R.layout.layout_dialog_style, null);

		borrowSuccessDialog = dialogBuilder.setView(layout).show();

		TextView textCurrent = (TextView) layout.findViewById(R.id.text_current_borrow);
		TextView textClose = (TextView) layout.findViewById(R.id.text_close);
		TextView textTitle = (TextView) layout.findViewById(R.id.text_title);
		textCurrent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailActivity.this, BorrowActivity.class);
				startActivity(intent);
			}
		});

		textClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				borrowSuccessDialog.dismiss();
			}
		});

		// borrowDialog now points at the success dialog, replacing the borrow info dialog.
		borrowDialog = borrowSuccessDialog;

		WindowManager.LayoutParams lp = borrowDialog.getWindow().getAttributes();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The size is set after show(), because the dialog window only exists once it is shown;
		// the values are in pixels.
		lp.width = 800;
		lp.height = 800;
		borrowDialog.getWindow().setAttributes(lp);

	}

	/**
	 * Needs AppUtility.user to be non-null; only startBorrow calls this, and only after that
	 * check. The address views are kept in fields so onActivityResult 111 can update them while
	 * the dialog is open.
	 */
	private void showBorrowInfoDialog() {
		AlertDialog.Builder borrowInfoDialog = new AlertDialog.Builder(this);
		LayoutInflater borrowInfoLayoutFactory = getLayoutInflater();
		View borrowInfoLayout = borrowInfoLayoutFactory.inflate(R.layout.layout_borrow_info, null);

		ImageView imageDelete = (ImageView) borrowInfoLayout.findViewById(R.id.image_delete);
		TextView textBorrowCardNumber = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_cardNumber);
		TextView textBorrowCardName = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_name);
		textBorrowAddress = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_address);
		textBorrowPickAddress = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_pick_address);
		textBorrowPickDescription = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_pick_description);
		TextView editTextPhoneNumber = (TextView) borrowInfoLayout.findViewById(R.id.edit_phone_number);
		LinearLayout layoutPickAddress = (LinearLayout) borrowInfoLayout.findViewById(R.id.layout_pick_address);
		textPickSuspendDescription = (TextView) borrowInfoLayout.findViewById(R.id.text_borrow_pick_suspend_description);
		Button btnConfirm = (Button) borrowInfoLayout.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) borrowInfoLayout.findViewById(R.id.btn_cancel);

		textBorrowCardNumber.setText(AppUtility.user.getCardNumber());
		textBorrowCardName.setText(AppUtility.user.getUserDisplay());
		editTextPhoneNumber.setText(AppUtility.user.getUserMobile());
		LinearLayout layoutInfo = (LinearLayout) borrowInfoLayout.findViewById(R.id.layout_info);
		// The info row opens MyInfoActivity with code 120. The pickup row opens
		// MyPickBookAddressActivity with code 111, whose result refreshes this dialog.
		layoutInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailActivity.this, MyInfoActivity.class);
				startActivityForResult(intent, 120);
			}
		});
		layoutPickAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailActivity.this, MyPickBookAddressActivity.class);
				startActivityForResult(intent, 111);
			}
		});

		textBorrowAddress.setText(AppUtility.user.getAppartment());
		textBorrowPickAddress.setText(AppUtility.user.getPickAddress());
		textBorrowPickDescription.setText(AppUtility.user.getDescription());
		if ("1".equals(AppUtility.user.getSuspendflag())) {
			textPickSuspendDescription.setText(AppUtility.user.getSuspendmemo());
			textPickSuspendDescription.setVisibility(View.VISIBLE);
		} else {
			textPickSuspendDescription.setVisibility(View.GONE);
		}

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				borrowDialog.dismiss();
				// The button stays unclickable until the 109 or 111 reply, which stops a second
				// submit while the request is running.
				btnBorrow.setClickable(false);
				realBorrow(true);

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				borrowDialog.dismiss();
			}
		});

		imageDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				borrowDialog.dismiss();
			}
		});

		// borrowDialog is assigned after the listeners, but they read it only when clicked, by
		// which time it is set.
		borrowDialog = borrowInfoDialog.setView(borrowInfoLayout).show();
	}

	/**
	 * Reads appartment and district from the user each time; these locals hide the fields of the
	 * same names. No copies left while a total exists means reserve (reply 111); otherwise an
	 * order is added (reply 109).
	 */
	private void realBorrow(boolean chkPickAddrOutservice) {
		String app = AppUtility.user.getUserAppartment();
		String district = AppUtility.user.getUserDistrict();
		Book book = AppUtility.getCurrentBook();
		try {
			if (!"0".equals(libtotal) && "0".equals(libremain)) {
				apihelper
						.reserveOrderitem(bookrecno, district, app, libcode, chkPickAddrOutservice);
			} else {
				apihelper.addOrderitem(bookrecno, district, app, libcode, chkPickAddrOutservice);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startObtainPickAddress() {
		try {
			BDLocation location = MainApplication.currentLocation;
			// Sends the latitude and longitude of MainApplication.currentLocation to look up
			// pickup addresses.
			apihelper.startObtainPickAddress(location.getLatitude(), location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void queryBookPraiseInfo() {
		try {
			// The reply is handle 175, which sets the like count and the like and collect icons.
			apihelper.queryBookPraiseInfo(bookid, "", bookrecno, 1,
					libcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void praiseBook(int optype) {
		try {
			// optype 2 is like and 4 is collect, as used by the callers; the reply is handle 169.
			apihelper.praiseBook(bookid, optype, "", bookrecno, 1,
					libcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取一个完整的 图书的信息
	 * 
	 * @param bookrecno
	 * @param libcode
	 *            馆代码
	 * @param bookid
	 */
	public void getBookDetail(Long bookrecno, String libcode, String bookid) {
		try {
			// The reply is handle 199. An exception here is only printed, so the screen stays
			// empty.
			apihelper.getBookDetail(bookrecno, libcode, bookid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showBorrowOfflineInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater offlineLayoutFactory = getLayoutInflater();
		View offlineLayout = offlineLayoutFactory.inflate(R.layout.layout_book_offline_dialog, null);
		ListView list = (ListView) offlineLayout.findViewById(R.id.list);
		Button btnOfflineConfirm = (Button) offlineLayout.findViewById(R.id.btn_offline_confirm);

		// Lists the current book's offline holdings; the confirm button only closes the dialog.
		OfflineHoldingInfoAdapter offlineHoldingInfoAdapter = new OfflineHoldingInfoAdapter(this);
		offlineHoldingInfoAdapter.setData(AppUtility.getCurrentBook().getOfflineHoldingInfoList());
		list.setAdapter(offlineHoldingInfoAdapter);

		offlineDialog = builder.setView(offlineLayout).show();

		btnOfflineConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				offlineDialog.dismiss();
			}
		});

	}

}
