/*
 * Shows the details of one book chosen from search, lets the user borrow or reserve it, like it,
 * add it to favourites or share it, and switches between a description tab and a comments tab. The
 * id arrives in the launching intent, and initData sends a detail request through ApiHelper. Every
 * reply comes back asynchronously to onApiReturn, keyed by a handle number. That reply builds the
 * Book, the cover and the default fragment, and the library and personal copy counts then drive
 * the state of the borrow button. When the user is not logged in, loginCode and postAction record
 * which action to resume, either after a silent login (handle 101) or when LoginActivity returns
 * to onActivityResult. The book field stays null until the detail reply succeeds, and sharing, the
 * tabs and borrowing all read it.
 */
package com.renlavan.sdll.mylib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePhoneActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyInfoActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyPickBookAddressActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayCreditActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDepositActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDespoitAndCreditActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookPraiseInfo;
import com.renlavan.sdll.mylib.data.GlobalBook;
import com.renlavan.sdll.mylib.data.OrderStatus;
import com.renlavan.sdll.mylib.data.SearchBookDetail;
import com.renlavan.sdll.mylib.fragment.BookCommentFragment;
import com.renlavan.sdll.mylib.fragment.BookDetailDisFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class SearchBookDetailActivity extends MyActivity implements OnClickListener {

	/**
	 * Built from the shared search detail when handle 199 succeeds, and passed to both tab
	 * fragments as their "book" argument.
	 */
	private Book book;
	/**
	 * Set only when the intent carries a "globalbook" extra. Its book id then replaces any plain
	 * "bookid" extra.
	 */
	private GlobalBook globalbook;

	public ImageView btnBack;
	public TextView textTitle;
	public ImageView btnRight;
	/**
	 * String id used for every detail, praise and favourite request. It also feeds Long.valueOf in
	 * showBookIntergralInfo, so that call only succeeds when the id is numeric.
	 */
	private String bookid;

	private ImageView btnStore;
	private ImageView btnLike;

	private ScrollView srcollView;
	private ImageView imageBook;
	private TextView textBookName;
	private TextView textBookAuther;
	private TextView textBookPublisher;
	private TextView textBookISBN;
	private Button btnBorrow;
	private TextView textLikeNum;
	private TextView textStoreMsg;
	private Button btnBookDis;
	private Button btnBookCommon;

	private ProgressBar progress;
	private LinearLayout linearlayoutShare;

	private TextView textBorrowAddress;
	private TextView textBorrowPickAddress;
	private TextView textBorrowPickDescription;
	private LinearLayout layoutPersonBorrow;

	private TextView textLibraryBorrowNum;
	private TextView textlibraryTotalNum;
	private TextView textPersonBorrowNum;
	private TextView textPersonToatlNum;
	private LinearLayout layoutLibraryBorrow;
	private ImageView imageLibraryBorrow;
	private ImageView imagePersonBorrow;
	private TextView textLibraryBorrow;
	private TextView textPersonBorrow;
	private TextView textBookPrice;
	private LinearLayout layoutShowNoImage;
	private TextView textCoverTitle;
	private TextView textPickSuspendDescription;

	/**
	 * Fragment currently visible in child_container. switchContent hides it before showing the
	 * next one.
	 */
	private Fragment mContent;
	private BookDetailDisFragment bookDisFragment;
	private BookCommentFragment bookCommon;
	/**
	 * Assigned only at the end of showBorrowInfoDialog. The dialog's own buttons dismiss it
	 * through this field.
	 */
	private AlertDialog borrowDialog;

	/**
	 * Rebuilt on every initData call, so a new intent gets a fresh helper bound to this activity
	 * and its progress bar.
	 */
	ApiHelper apihelper = null;
	/**
	 * Selects which action handle 101 resumes after a silent login: 1 borrow, 2 like, 3 open
	 * comments, 4 favourite.
	 */
	int postAction = 0;
	private String libid;
	private String libcode;
	/**
	 * Copy counts are kept as the server's strings and only compared against "0". The "0" defaults
	 * mean that nothing is available until refreshBorrowNumber fills them in.
	 */
	private String libremain = "0";
	private String libtotal = "0";
	private String personremain = "0";
	private String persontotal = "0";
	private String reservation = "0";
	/**
	 * Which borrow source is selected: 0 none, 1 library, 2 personal. refreshborrowButton can
	 * change it, and startBorrow chooses its dialog from it.
	 */
	private int borrowClickStatus = 0;
	/**
	 * When true, the reserve option for library copies is suppressed. It is recomputed by
	 * isHideOrder before each button refresh.
	 */
	private boolean isHideOrder = false;
	/**
	 * Integral cost shown in the personal-borrow confirmation. It is built from the loan integral
	 * and the configured logistics value.
	 */
	private String priceNumber = "";
	/**
	 * Pick-up apartment and district copied from the user in startBorrow. The personal-borrow
	 * order sends them.
	 */
	private String app = "";
	private String district = "";
	/**
	 * 9 borrow, 10 like, 11 favourite. It is sent to LoginActivity as loginType and also used as
	 * the request code, so onActivityResult can resume the matching action.
	 */
	private int loginCode;
	/**
	 * Loan price of the book, or the truncated list price when the loan price is 0.
	 */
	private long intergral = 0L;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must be set before findView looks up views, and findView must run before
		// setListener and initData use them.
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("bookid")) {
			this.bookid = intent.getStringExtra("bookid");
		}
		// Read after the "bookid" extra so that, when both are present, the globalbook's id wins.
		if (intent != null && intent.hasExtra("globalbook")) {
			this.globalbook = (GlobalBook) intent.getSerializableExtra("globalbook");
			this.bookid = String.valueOf(this.globalbook.getBookid());
		}
		findView();
		setListener();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see this intent rather than the first one.
		this.setIntent(intent);
		if (intent != null && intent.hasExtra("bookid")) {
			this.bookid = intent.getStringExtra("bookid");
		}
		if (intent != null && intent.hasExtra("globalbook")) {
			this.globalbook = (GlobalBook) intent.getSerializableExtra("globalbook");
			this.bookid = String.valueOf(this.globalbook.getBookid());
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Both cached fragments are removed and nulled, so the next detail reply creates fresh
		// ones holding the new book instead of reusing the old book's arguments.
		if(this.bookDisFragment != null) {
			transaction.remove(this.bookDisFragment);
			this.bookDisFragment = null;
		}
		if(this.bookCommon != null) {
			transaction.remove(this.bookCommon);
			this.bookCommon = null;
		}
		// Allowing state loss avoids the IllegalStateException a plain commit throws once the
		// activity state has been saved.
		transaction.commitAllowingStateLoss();
		// Returns to the top of the page and moves focus to the cover image at the top.
		srcollView.scrollTo(0, 0);
		srcollView.requestLayout();
		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();
		initData();
		
		
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_search_book_detail;
	}

	/**
	 * Puts this screen's book back as the shared current book. realBorrow reads it back through
	 * AppUtility.getCurrentBook.
	 */
	protected void onResume() {
		super.onResume();
		if (this.book != null) {
			AppUtility.setCurrentBook(this.book);
		}
	};

	/**
	 * The views in the borrow dialog (address, pick-up and suspension text) are not looked up
	 * here. showBorrowInfoDialog assigns them each time it builds the dialog.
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
		btnLike = (ImageView) findViewById(R.id.btn_like);
		textLikeNum = (TextView) findViewById(R.id.text_like_number);
		btnStore = (ImageView) findViewById(R.id.btn_store);
		textStoreMsg = (TextView) findViewById(R.id.text_store_msg);
		btnBookDis = (Button) findViewById(R.id.btn_book_dis);
		btnBookCommon = (Button) findViewById(R.id.btn_book_comments);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		linearlayoutShare = (LinearLayout) findViewById(R.id.linearlayout_share);

		textLibraryBorrowNum = (TextView) findViewById(R.id.text_library_can_borrow_num);
		textlibraryTotalNum = (TextView) findViewById(R.id.text_library_total_num);
		textPersonBorrowNum = (TextView) findViewById(R.id.text_person_can_borrow_num);
		textPersonToatlNum = (TextView) findViewById(R.id.text_person_total_num);

		layoutLibraryBorrow = (LinearLayout) findViewById(R.id.layout_library_borrow);
		layoutPersonBorrow = (LinearLayout) findViewById(R.id.layout_person_borrow);
		imageLibraryBorrow = (ImageView) findViewById(R.id.image_library_borrow);
		imagePersonBorrow = (ImageView) findViewById(R.id.image_person_borrow);
		textLibraryBorrow = (TextView) findViewById(R.id.text_library_borrow);
		textPersonBorrow = (TextView) findViewById(R.id.text_person_borrow);
		textBookPrice = (TextView) findViewById(R.id.text_book_price);

		layoutShowNoImage = (LinearLayout) findViewById(R.id.item_show_no_image);
		textCoverTitle = (TextView) findViewById(R.id.item_cover_title);
	}

	/**
	 * The personal-borrow panel is shown or hidden by the "enablePersonalBorrow" menu flag in the
	 * metadata config. The detail request is then sent, and the rest of the screen is filled when
	 * its reply reaches onApiReturn.
	 */
	public void initData() {
		this.getActionBar().hide();
		apihelper = new ApiHelper(this, this, this.progress);
		textTitle.setText(R.string.app_name);
		if (AppUtility.getMetadataConfig().isMenuOpen("enablePersonalBorrow")) {
			this.layoutPersonBorrow.setVisibility(View.VISIBLE);
		} else {
			this.layoutPersonBorrow.setVisibility(View.GONE);
		}

		this.requestBorrowNumber();
	}

	/**
	 * Fills the cover and the text fields from book, so it may only run after handle 199 has set
	 * it.
	 */
	private void initUI() {

		String sImage = book.getBookjpgs();
		// Only a non-empty path starting with "/" counts as a cover. Anything else shows the
		// placeholder layout with the title written on it.
		if (sImage == null || sImage.equals("") || !sImage.startsWith("/")) {
			imageBook.setVisibility(View.GONE);
			this.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = book.getTitle();
			textCoverTitle.setText(title);
		} else {
			imageBook.setVisibility(View.VISIBLE);
			this.layoutShowNoImage.setVisibility(View.GONE);
			// The path is appended to the configured base image URL. For example, a base ending in
			// a host and "/covers/1.jpg" gives that host followed by "/covers/1.jpg".
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, imageBook, ImageLoadUtils.getOptions());
		}
		textBookName.setText(book.getTitle());
		textBookAuther.setText(book.getAuthor());
		textBookPublisher.setText(book.getPublisher());
		textBookISBN.setText(book.getIsbn());
		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();

	}

	/**
	 * Every clickable view routes to this activity's onClick, which tells them apart by view id.
	 */
	public void setListener() {
		btnBack.setOnClickListener(this);
		btnBorrow.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		linearlayoutShare.setOnClickListener(this);
		btnBookDis.setOnClickListener(this);
		btnBookCommon.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		this.layoutLibraryBorrow.setOnClickListener(this);
		this.layoutPersonBorrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_book_borrow:
			startBorrow();
			break;
		case R.id.linearlayout_share:
			 // The share text is the book title followed by a link holding its record number,
			 // library code and id. The bitmap is taken from whatever the cover view currently
			 // shows.
			 String shareUri = String.format("%s/cloudils/book/sdll/share?bookrecno=%s&libcode=%s&bookid=%s", "http://share.example", book.getBookRecNo(), libcode, bookid);
			 Bitmap bitmap = ImageUtils.drawable2Bitmap(imageBook.getDrawable());
			 setShareContent(this, "《" + book.getTitle() + "》的更多详情尽在" + shareUri, shareUri, bitmap, R.drawable.launcher);
			 addCustomPlatforms();
			break;
		case R.id.btn_book_dis:
			// Both tab buttons are reset to the outline style first, then the chosen one is
			// filled. Each fragment is created once and reused afterwards.
			initComDisButton();
			btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_a0a0a0);
			btnBookDis.setTextColor(getResources().getColor(R.color.white));
			if (bookDisFragment == null) {
				bookDisFragment = new BookDetailDisFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", this.book);
				bookDisFragment.setArguments(bundle);
			}
			switchContent(mContent, bookDisFragment);
			break;
		case R.id.btn_book_comments:
			initComDisButton();
			btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
			btnBookCommon.setTextColor(getResources().getColor(R.color.white));
			if (bookCommon == null) {
				bookCommon = new BookCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", this.book);
				bookCommon.setArguments(bundle);
			}
			switchContent(mContent, bookCommon);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_library_borrow:
			// Choosing a source stores it and re-evaluates the borrow button. refreshborrowButton
			// may still replace the choice.
			this.borrowClickStatus = 1;
			layoutLibraryBorrow.setBackgroundResource(R.drawable.borrow_click_background);
			layoutPersonBorrow.setBackground(null);
			this.refreshborrowButton();
			break;
		case R.id.layout_person_borrow:
			this.borrowClickStatus = 2;

			layoutPersonBorrow.setBackgroundResource(R.drawable.borrow_click_background);
			layoutLibraryBorrow.setBackground(null);
			this.refreshborrowButton();
			break;
		case R.id. btn_like:
			startLike();
			break;
		case R.id. btn_store:
			startStore();
			break;
		default:
			break;
		}
	}

	/**
	 * For a logged-in user, a pick-up apartment is required. Status 1 opens the library borrow
	 * dialog, status 2 opens the integral confirmation, and status 0 only leaves the button
	 * unclickable. Without a user, a stored account triggers a silent login (postAction 1, resumed
	 * by handle 101); otherwise LoginActivity opens with request code 9.
	 */
	public void startBorrow() {
		if (AppUtility.user != null) {
			if (this.borrowClickStatus == 0) {
				this.btnBorrow.setClickable(false);
			}
			aq.id(R.id.btn_borrow).enabled(false);
			// Saved in fields because the confirmation dialog's click listener reads them later.
			app = AppUtility.user.getUserAppartment();
			district = AppUtility.user.getUserDistrict();

			if (app != null && !app.equals("")) {

				if (this.borrowClickStatus == 1) {
					
					this.showBorrowInfoDialog();
				}
				if (this.borrowClickStatus == 2) {
					this.showBookIntergralInfo();
				}

			} else {
				// A missing apartment only shows a notice with an empty OK handler, so the user
				// has to set the pick-up point elsewhere.
				new AlertDialog.Builder(this).setTitle("我").setMessage("请先设置取书点!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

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
	 * Likes with operation type 2. Without a user, it follows the same silent-login or
	 * LoginActivity path as startBorrow, with code 10 and postAction 2.
	 */
	public void startLike() {
		if (AppUtility.user != null) {
			this.praiseBook(2);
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
	 * Passes loginCode both as an extra and as the request code, which onActivityResult switches
	 * on.
	 */
	private void onLogin() {
		Intent login = new Intent(this, LoginActivity.class);
		login.putExtra("loginType", this.loginCode);
		startActivityForResult(login, this.loginCode);
	}

	/**
	 * Forwards to ApiHelper. Any exception is printed and swallowed, so the caller gets no failure
	 * signal.
	 */
	private void requestFavPraise(String bookid, String userid, int optype, int opstatus, String shelfid) {
		try {
			apihelper.requestFavPraise(bookid, userid, optype, opstatus, shelfid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the target is already shown. The first time, the target is added to
	 * child_container; later switches only hide and show, so each fragment keeps its state.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (mContent != to) {
			mContent = to;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) { // 判断是存否已被add
				transaction.hide(from).add(R.id.child_container, to).commitAllowingStateLoss();
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss();
			}
		}
	}

	private void initComDisButton() {
		btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_a0a0a0);
		btnBookDis.setTextColor(getResources().getColor(R.color.color_a0a0a0));
		btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_a0a0a0);
		btnBookCommon.setTextColor(getResources().getColor(R.color.color_a0a0a0));
	}

	/**
	 * The base class handles the reply first, then this switch reacts by handle number. For every
	 * handle, success 1 means the request worked.
	 */
	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		case 101:
			// On success, the action saved in postAction is replayed once a user exists. Success
			// code 101 shows the server message and falls back to the interactive login screen.
			if (success == 1) {
				if (this.postAction == 1) {
					if (AppUtility.user != null) {
						this.startBorrow();
					}
				} else if (this.postAction == 2) {
					if (AppUtility.user != null) {
						praiseBook(2);
					}
				} else if (this.postAction == 3) {
					if (AppUtility.user != null) {
						initComDisButton();
						btnBookCommon.setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
						btnBookCommon.setTextColor(getResources().getColor(R.color.white));
						if (bookCommon == null) {
							bookCommon = new BookCommentFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("book", this.book);
							bookCommon.setArguments(bundle);
						}
						switchContent(mContent, bookCommon);
					}

				} else if (this.postAction == 4) {
					this.startStore();
				}
				break;
			} else if (success == 101) {
				Toast.makeText(this, string, Toast.LENGTH_LONG).show();
				onLogin();
			}
			break;
		case 199:
			if (success == 1) {
				// The Book is rebuilt from the JSON base info of the shared search detail. libid
				// and libcode are kept for the personal order and the share link.
				SearchBookDetail searchBookDetail = AppUtility.getSearchBookDetail();
				this.book = new Book(searchBookDetail.buildJSONBaseInfo());
				libid = AppUtility.getSearchBookDetail().getPlibid();
				libcode = AppUtility.getSearchBookDetail().getLibCode();
				AppUtility.setCurrentBook(this.book);

				initUI();
				// A fresh description fragment becomes the default content. A plain commit is used
				// here, unlike the other transactions in this class.
				bookDisFragment = new BookDetailDisFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", this.book);
				bookDisFragment.setArguments(bundle);
				mContent = bookDisFragment;
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.child_container, bookDisFragment).commit();

				// Must come after the book is set, because isHideOrder, which runs inside it,
				// compares against the book's library code.
				this.refreshBorrowNumber();
			}
			// The praise state is queried whether or not the reply succeeded.
			this.queryBookPraiseInfo();
			break;
		case 111:
			// The button was made unclickable when the request was sent; it is re-enabled for
			// every result.
			this.btnBorrow.setClickable(true);
			if (success == 1) {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约书成功。\r\n" + string).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// After a successful reservation, pressing OK reloads the detail so the
						// counts on screen update.
						SearchBookDetailActivity.this.requestBorrowNumber();

					}
				}).show();
			} else if (success == -8001) {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约失败。\r\n" + string).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("继续预约", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Code -8001 lets the user retry with the pick-up address check turned
						// off.
						realBorrow(false);
					}
				}).show();
			} else {
				new AlertDialog.Builder(this).setTitle("预约图书").setMessage("预约失败。\r\n" + string).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}

			break;
		case 109: // 借阅结果
			// Borrow result codes: -9 no phone bound; -8 deposit and integral short; -7 deposit
			// short; -2 deposit by book price; -1 integral short; 1 success. Top-up screens use
			// request 20 or 27, and a RESULT_OK from them calls startBorrow again. Success opens
			// BorrowActivity with request 21, whose return reloads the detail.
			this.btnBorrow.setClickable(true);
			if (success == -9) {
				showNoPhoneBindDialog();
			} else if (success == -8) { // 押金积分不足
				Toast.makeText(this, "押金积分不足，请转入押金和充值积分", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, PrepayDespoitAndCreditActivity.class);
				intent.putExtra("depositNeed", AppUtility.getReturnBorrowedInfo().getSaving());
				intent.putExtra("integralNeed", AppUtility.getReturnBorrowedInfo().getIntegral());
				startActivityForResult(intent, 20);
			} else if (success == -7) {
				Toast.makeText(this, "押金不足，请转入押金", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, DepositInActivity.class);
				intent.putExtra("deposit_need", AppUtility.getReturnBorrowedInfo().getSaving());
				startActivityForResult(intent, 20);
			} else if (success == -2) {
				// 充值押金
				Intent intent = new Intent(this, PrepayDepositActivity.class); // 打开押金页面
				intent.putExtra("showDepositByBookPrice", true); // 按图书定价转入押金
				intent.putExtra("money", AppUtility.getReturnBorrowedInfo().getSaving());
				startActivityForResult(intent, 20); // 转入押金后自动启动借阅
			} else if (success == -1) {
				Intent intent = new Intent(this, PrepayCreditActivity.class); // 打开积分页面
				intent.putExtra("integralNeed", AppUtility.getReturnBorrowedInfo().getIntegral());
				intent.putExtra("integralBook", AppUtility.getReturnBorrowedInfo().getLoanIntegral());
				intent.putExtra("integralCanUse", AppUtility.getReturnBorrowedInfo().getAvailableIntegral());
				intent.putExtra("integraltotal", AppUtility.getReturnBorrowedInfo().getTotalIntegral());

				startActivityForResult(intent, 27);// 充值积分后自动执该行代码
			} else if (success == 1) { // 借阅成功
				Intent currentBorrowIntent = new Intent(this, BorrowActivity.class);
				this.startActivityForResult(currentBorrowIntent, 21);
			} else if (success == -8001) {
				new AlertDialog.Builder(this).setTitle("提醒").setMessage("借阅失败。\r\n" + string).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("继续借阅", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						realBorrow(false);
					}
				}).show();
			} else {
				new AlertDialog.Builder(this).setTitle("提醒").setMessage("借阅失败。\r\n" + string).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

			break;

		case 175:
			// Shows the like count, the liked icon when isLike is 1, and the favourite icon and
			// label when isStore is not 0.
			if (success == 1) {
				BookPraiseInfo bookPraiseInfo = AppUtility.getBookPraiseInfo();
				this.textLikeNum.setText(bookPraiseInfo.getLikeNum() + "");
				if (1 == bookPraiseInfo.getIsLike()) {
					btnLike.setImageResource(R.drawable.icon_reminder_praised);
				} else {
					btnLike.setImageResource(R.drawable.icon_reminder);
				}

				if (bookPraiseInfo.getIsStore() == 0) {
					btnStore.setImageResource(R.drawable.icon_fav_normal);
					textStoreMsg.setText("收藏");
				} else {
					btnStore.setImageResource(R.drawable.icon_fav_select);
					textStoreMsg.setText("已收藏");
				}
			}
			break;
		case 169:
                 // On success, the activity result is marked OK for whatever screen started this
                 // one, and the praise state is queried again. Otherwise the server message is
                 // toasted.
                 if(success==1){
                	 this.setResult(RESULT_OK);
                	 this.queryBookPraiseInfo();
                 }else{
                	 Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                 }
			break;
		case 130:
			// Re-reads the counts from the shared detail on success. The praise state is queried
			// either way.
			if (success == 1) {
				this.refreshBorrowNumber();
			}
			this.queryBookPraiseInfo();
			break;
		}
	}
	

	/**
	 * Copies the counts and price from the shared search detail, shows them, then recomputes the
	 * reserve rule and the borrow button in that order.
	 */
	private void refreshBorrowNumber() {
		libremain = AppUtility.getSearchBookDetail().getLibremain();
		libtotal = AppUtility.getSearchBookDetail().getLibtotal();
		personremain = AppUtility.getSearchBookDetail().getPersontotal();
		persontotal = AppUtility.getSearchBookDetail().getPersontotal();
		this.intergral = AppUtility.getSearchBookDetail().getLoanprice();
		if (intergral == 0 && AppUtility.getSearchBookDetail().getPrice() != null) {
			// Falls back to the list price when the loan price is 0. "CNY" and "￥" are stripped
			// and the value is truncated, so "￥25.80" gives 25. Any other leftover text makes
			// Double.valueOf throw NumberFormatException, which is caught and leaves the value at 0.
			try {
				intergral = Double.valueOf(AppUtility.getSearchBookDetail().getPrice().replace("CNY", "").replace("￥", "")).longValue(); // 获取图书定价
			} catch (NumberFormatException e) {
				intergral = 0;
			}
		}

		// For example, a loan price of 0 with a list price of "￥25.80" gives an integral of 25
		// before the logistics value is added.
		priceNumber = String.valueOf(this.intergral + AppUtility.getMetadataConfig().getLogistics() );
		this.textLibraryBorrowNum.setText("可借阅本数：" + libremain);
		this.textlibraryTotalNum.setText("总计数：" + libtotal);

		this.textPersonBorrowNum.setText("可借阅本数：" + personremain);
		this.textPersonToatlNum.setText("总计数：" + persontotal);

		this.textBookPrice.setText(AppUtility.getSearchBookDetail().getPrice());

		// 先设置默认的借阅状态
		btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
		// Must run before refreshborrowButton, which reads isHideOrder when deciding whether to
		// offer a reservation.
		this.isHideOrder();
		// 根据图书的馆藏更改按钮状态
		this.refreshborrowButton();

		imageBook.setFocusable(true);
		imageBook.setFocusableInTouchMode(true);
		imageBook.requestFocus();

	}

	/**
	 * Adds the book to favourites with operation type 4. Login handling matches startLike, but
	 * with code 11 and postAction 4.
	 */
	private void startStore() {
		if (AppUtility.user != null) {
			praiseBook(4);
		} else {
			loginCode = 11;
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

	/**
	 * Status 0 picks a source automatically. For example, libtotal "5" with libremain "2" selects
	 * the library, shows the borrow icon and sets status 1. With libtotal "0", personal copies are
	 * selected only when personremain is not "0"; when both are "0", noneBorrowSelected disables
	 * everything.
	 */
	private void refreshborrowButton() {
		// 根据图书的馆藏更改按钮状态
		switch (borrowClickStatus) {
		case 0:// 所有的按钮未选中
			if (this.libtotal.equals("0") && this.personremain.equals("0")) {// 图书无馆藏也无个人借阅
				this.noneBorrowSelected();
			} else if (!this.libtotal.equals("0")) {// 有图书馆藏
				if (!this.libremain.equals("0")) {// 若图书可借阅时，则默认选择图书馆借阅
					this.libraryBorrowSelected();
					btnBorrow.setBackgroundResource(R.drawable.borrow);
					borrowClickStatus = 1;
				} else if (!this.reservation.equals("0")) {// 图书无可借阅的情况,此处加预约不可置灰规则
					this.libraryBorrowSelected();
					if (isHideOrder) {
						btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
						borrowClickStatus = 0;
					} else {
						btnBorrow.setBackgroundResource(R.drawable.reserve);
						borrowClickStatus = 1;
						textLibraryBorrowNum.setText("可预约数：" + this.reservation);
					}
				} else {
					this.libraryBorrowSelected();
					btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
					borrowClickStatus = 1;
				}
			} else if (!this.personremain.equals("0")) {
				this.personBorrowSelected();

				borrowClickStatus = 2;
			}

			break;
		case 1:// 图书馆借阅按钮选中
			if (!this.libremain.equals("0")) {// 若图书可借阅时，则默认选择图书馆借阅
				btnBorrow.setBackgroundResource(R.drawable.borrow);
			} else if (!this.reservation.equals("0")) {// 图书无可借阅的情况,此处加预约不可置灰规则
				// In the library state, a hidden reservation also resets status to 0, so the next
				// refresh runs the automatic choice again.
				if (isHideOrder) {
					btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
					borrowClickStatus = 0;
				} else {
					btnBorrow.setBackgroundResource(R.drawable.reserve);
					borrowClickStatus = 1;
					textLibraryBorrowNum.setText("可预约数：" + this.reservation);
				}
			} else {
				btnBorrow.setBackgroundResource(R.drawable.reserve);
				borrowClickStatus = 1;
			}
			// Runs after the branch so that the library highlight and a clickable, visible button
			// apply whichever icon was chosen.
			this.libraryBorrowSelected();
			break;
		case 2:// 个人借阅按钮选中
			personBorrowSelected();
			break;
		default:
			// Any status other than 0, 1 or 2 leaves the button unclickable.
			btnBorrow.setClickable(false);
			break;
		}
	}

	/**
	 * Highlights the library source and greys the personal one. The button icon is left to the
	 * caller.
	 */
	private void libraryBorrowSelected() {
		btnBorrow.setVisibility(View.VISIBLE);
		layoutLibraryBorrow.setBackgroundResource(R.drawable.borrow_click_background);
		imageLibraryBorrow.setImageResource(R.drawable.library_borrow);
		imagePersonBorrow.setImageResource(R.drawable.person_borrow_disable);
		textLibraryBorrow.setTextColor(getResources().getColor(R.color.black));
		textPersonBorrow.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textLibraryBorrowNum.setTextColor(getResources().getColor(R.color.black));
		textlibraryTotalNum.setTextColor(getResources().getColor(R.color.black));
		textPersonBorrowNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonToatlNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));

		btnBorrow.setClickable(true);
	}

	/**
	 * The button's icon and clickability follow personremain alone. When personal borrowing is
	 * switched off in the config, the button is made INVISIBLE, keeping its space, and
	 * libraryBorrowSelected makes it visible again.
	 */
	private void personBorrowSelected() {
		
		layoutPersonBorrow.setBackgroundResource(R.drawable.borrow_click_background);
		imageLibraryBorrow.setImageResource(R.drawable.library_borrow_disable);
		imagePersonBorrow.setImageResource(R.drawable.person_borrow);
		textLibraryBorrow.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonBorrow.setTextColor(getResources().getColor(R.color.black));
		btnBorrow.setBackgroundResource(R.drawable.borrow);
		textLibraryBorrowNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textlibraryTotalNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonBorrowNum.setTextColor(getResources().getColor(R.color.black));
		textPersonToatlNum.setTextColor(getResources().getColor(R.color.black));
		if (personremain.equals("0")) {
			btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
			btnBorrow.setClickable(false);
		} else {
			btnBorrow.setBackgroundResource(R.drawable.borrow);
			btnBorrow.setClickable(true);
		}
		if (!AppUtility.getMetadataConfig().isMenuOpen("enablePersonalBorrow")) {
			this.btnBorrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Also makes both source panels unclickable, so the user cannot select a source when neither
	 * has copies.
	 */
	private void noneBorrowSelected() {
		imageLibraryBorrow.setImageResource(R.drawable.library_borrow_disable);
		imagePersonBorrow.setImageResource(R.drawable.person_borrow_disable);
		textLibraryBorrow.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonBorrow.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		btnBorrow.setBackgroundResource(R.drawable.borrow_disable);
		textLibraryBorrowNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textlibraryTotalNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonBorrowNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		textPersonToatlNum.setTextColor(getResources().getColor(R.color.color_9a9a9a));
		btnBorrow.setClickable(false);
		layoutPersonBorrow.setClickable(false);
		layoutLibraryBorrow.setClickable(false);

	}

	/**
	 * Logged-out users never see reservation. Otherwise the first order-status entry with the
	 * book's library code decides. canOrder "0" hides it; any equal pair between that entry's
	 * comma-separated user types and the user's comma-separated library codes shows it; no pair
	 * hides it.
	 */
	private void isHideOrder() {
		if (AppUtility.user != null) {
			List<OrderStatus> orderStatusList = AppUtility.getMetadataConfig().getOrderStatusList().getOrderStatusList();
			for (OrderStatus orderstatus : orderStatusList) {
				if (orderstatus.getLibcode().equals(book.getLibcode())) {
					if (orderstatus.getCanOrder().equals("0")) {
						isHideOrder = true;
					} else {
						String useType = orderstatus.getUserType().trim();
						String useLibcodes = AppUtility.user.getLibcodes().trim();
						// Only the whole strings are trimmed, so a token such as " B" from "A, B"
						// keeps its space and will not equal "B". For example, types "A,B" against
						// codes "C,B" match on "B" and show reservation.
						String[] userTypes = useType.split(",");
						String[] userLibcodes = useLibcodes.split(",");

						for (String m : userTypes) {
							for (String n : userLibcodes) {
								if (m.equals(n)) {
									isHideOrder = false;
									return;
								} else {
									isHideOrder = true;
								}
							}
						}
					}
					// Only the first matching entry is examined. When no entry matches, the
					// previous value of isHideOrder is kept.
					break;
				}
			}
		} else {
			// 未登录用户隐藏预约
			isHideOrder = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult", "=================================");
		switch (requestCode) {
		// Codes 9, 10 and 11 come back from LoginActivity and replay the action only if the login
		// produced a user.
		case 9:
			if (AppUtility.user != null) {
				this.startBorrow();
			}
			break;
		case 10:
			if (AppUtility.user != null) {
				this.startLike();
			}
			break;
		case 11:
			if (AppUtility.user != null) {
				this.startStore();
			}
			break;
		case 16:
			// Codes 16 and 18 are passed on to the comments fragment when it exists.
			if(this.bookCommon != null){
				bookCommon.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 18:
			if(this.bookCommon != null){
				bookCommon.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 21:
			this.requestBorrowNumber();
			break;
		case 20:
		// Both top-up screens lead back into startBorrow, so the borrow is retried only when the
		// top-up reports RESULT_OK.
		case 27:
			if (resultCode == RESULT_OK) {
				this.startBorrow();
			}
			break;
		case 111:
			// Only showBorrowInfoDialog starts request 111, and it has already assigned these
			// dialog views, so they are refreshed with the newly chosen pick-up point.
			if (resultCode == RESULT_OK) {
				textBorrowAddress.setText(AppUtility.user.getAppartment());
				textBorrowPickAddress.setText(AppUtility.user.getPickAddress());
				textBorrowPickDescription.setText(AppUtility.user.getDescription());
				if (AppUtility.user.getSuspendflag().equals("1")) {
					textPickSuspendDescription.setText(AppUtility.user.getSuspendmemo());
					textPickSuspendDescription.setVisibility(View.VISIBLE);
				} else {
					textPickSuspendDescription.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the book detail for the current id. Exceptions are printed and ignored, so the
	 * screen simply keeps its old values.
	 */
	private void requestBorrowNumber() {
		try {
			apihelper.requestBookDetail(this.bookid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirms the integral cost for a personal borrow. Confirming orders by numeric book id,
	 * library id and the saved apartment and district; a non-numeric id makes Long.valueOf throw,
	 * which the catch prints.
	 */
	private void showBookIntergralInfo() {
		new AlertDialog.Builder(this, R.style.alertdialog).setTitle("书香园区").setMessage("借阅该书需要" + this.priceNumber + "积分？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							apihelper.addOrderitem(Long.valueOf(bookid), district, app, libid, 2, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Confirming opens ChangePhoneActivity without waiting for a result, so the borrow is not
	 * retried automatically afterwards.
	 */
	private void showNoPhoneBindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.no_phone_bind);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SearchBookDetailActivity.this, ChangePhoneActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Builds the library borrow dialog from the user's card, name, mobile and pick-up point. A
	 * suspension memo is shown only when the user's suspendflag is "1". Tapping the info row opens
	 * MyInfoActivity (request 120), and tapping the address row opens MyPickBookAddressActivity
	 * (request 111).
	 */
	private void showBorrowInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = this.getLayoutInflater().inflate(R.layout.layout_borrow_info, null);

		ImageView imageDelete = (ImageView) layout.findViewById(R.id.image_delete);
		TextView textBorrowCardNumber = (TextView) layout.findViewById(R.id.text_borrow_cardNumber);
		TextView textBorrowCardName = (TextView) layout.findViewById(R.id.text_borrow_name);
		// These views are kept in fields so that onActivityResult can refresh them after a new
		// pick-up point is chosen.
		textBorrowAddress = (TextView) layout.findViewById(R.id.text_borrow_address);
		textBorrowPickAddress = (TextView) layout.findViewById(R.id.text_borrow_pick_address);
		textBorrowPickDescription = (TextView) layout.findViewById(R.id.text_borrow_pick_description);
		TextView editTextPhoneNumber = (TextView) layout.findViewById(R.id.edit_phone_number);
		LinearLayout layoutPickAddress = (LinearLayout) layout.findViewById(R.id.layout_pick_address);
		LinearLayout layoutInfo = (LinearLayout) layout.findViewById(R.id.layout_info);
		Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		textPickSuspendDescription = (TextView) layout.findViewById(R.id.text_borrow_pick_suspend_description);

		textBorrowCardNumber.setText(AppUtility.user.getCardNumber());
		textBorrowCardName.setText(AppUtility.user.getUserDisplay());
		editTextPhoneNumber.setText(AppUtility.user.getUserMobile());

		layoutInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我的资料修改，进入该页面
				Intent intent = new Intent(SearchBookDetailActivity.this, MyInfoActivity.class);
				startActivityForResult(intent, 120);
			}
		});

		layoutPickAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我的取书点选择，进入该页面
				Intent intent = new Intent(SearchBookDetailActivity.this, MyPickBookAddressActivity.class);
				startActivityForResult(intent, 111);
			}
		});

		textBorrowAddress.setText(AppUtility.user.getAppartment());
		textBorrowPickAddress.setText(AppUtility.user.getPickAddress());
		textBorrowPickDescription.setText(AppUtility.user.getDescription());
		if (AppUtility.user.getSuspendflag().equals("1")) {
			textPickSuspendDescription.setText(AppUtility.user.getSuspendmemo());
			textPickSuspendDescription.setVisibility(View.VISIBLE);
		} else {
			textPickSuspendDescription.setVisibility(View.GONE);
		}
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchBookDetailActivity.this.borrowDialog.dismiss();
				// The borrow button stays unclickable until the result arrives under handle 109 or
				// 111.
				SearchBookDetailActivity.this.btnBorrow.setClickable(false);
				realBorrow(true);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchBookDetailActivity.this.borrowDialog.dismiss();

			}
		});
		imageDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				borrowDialog.dismiss();
			}
		});

		// The dialog is assigned before any button can be pressed, so the listeners above find it
		// set.
		borrowDialog = builder.setView(layout).show();

	}

	/**
	 * Reserves when the library holds copies but none are left, otherwise places a borrow order.
	 * For example, libtotal "4" with libremain "0" reserves, and libremain "1" borrows. The flag
	 * is true from the dialog and false on the -8001 retry.
	 */
	private void realBorrow(boolean chkPickAddrOutservice) {
		// These locals shadow the fields of the same names and are read fresh from the user.
		String app = AppUtility.user.getUserAppartment();
		String district = AppUtility.user.getUserDistrict();
		Book bk = AppUtility.getCurrentBook();
		bk.getLibInfo();
		try {
			if (!libtotal.equals("0") && libremain.equals("0")) {
				apihelper.reserveOrderitem(book.getBookRecNo(), district, app, book.getLibcode(), chkPickAddrOutservice);
			} else {
				apihelper.addOrderitem(book.getBookRecNo(), district, app, book.getLibcode(), chkPickAddrOutservice);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startObtainPickAddress() {
		try {
			// Uses the application's last stored location. Only JSONException is caught.
			BDLocation location = MainApplication.currentLocation;
			apihelper.startObtainPickAddress(location.getLatitude(), location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the like count and the liked and favourite flags of the current book.
	 */
	private void queryBookPraiseInfo() {
		try {
			apihelper.queryBookPraiseInfo(bookid, "", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a like (2 from startLike) or a favourite (4 from startStore) for the current book id.
	 */
	private void praiseBook(int optype) {
		try {
			apihelper.praiseBook(bookid, optype, "", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
