/*
 * Shows the signed-in user's own study screen: a profile header, a grid of collected book types,
 * the latest added books with a cover gallery, saved book lists, books waiting for delivery, and
 * books ready to lend or already lent. onActivityCreated runs findView, initData and setListener
 * in that order, and initData ends with requestMyStudy. Server replies come back through
 * onApiReturn, keyed by numeric handle codes. A successful study reply leads to updateLibInfo,
 * which sends the remaining section requests. Each section reply is copied from an AppUtility
 * holder into a field list that both the adapter and the click listeners index by position.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.BitmapUtil;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.view.CircleImageView;
import com.renlavan.mylib.view.GalleryFlow;
import com.renlavan.mylib.view.MyGridView;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.SearchActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.adapter.CollectTypeAdapter;
import com.renlavan.sdll.mylib.adapter.DeliverBookAdapter;
import com.renlavan.sdll.mylib.adapter.ImageAdapter;
import com.renlavan.sdll.mylib.adapter.MyListAdapter;
import com.renlavan.sdll.mylib.adapter.MyListLastAddBookAdapter;
import com.renlavan.sdll.mylib.adapter.MyStudyBooksAdapter;
import com.renlavan.sdll.mylib.adapter.MyStudyBorrowedBooksAdapter;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BookType;
import com.renlavan.sdll.mylib.data.BorrowBook;
import com.renlavan.sdll.mylib.data.Deliver;
import com.renlavan.sdll.mylib.data.GalleryInfo;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.data.MyStudyMo;
import com.renlavan.sdll.mylib.data.RefuseDeliverReason;
import com.renlavan.sdll.mylib.data.UnapproveImage;
import com.renlavan.sdll.mylib.fragment.SuperFrament;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements DeliverBookAdapter.DeliverListener, so the deliver adapter, built with this fragment
 * as its listener, calls confirmDeliver and refuseDeliver from its rows.
 */
public class MyStudyFragment extends SuperFrament implements DeliverBookAdapter.DeliverListener {

	/**
	 * Kept across onCreateView calls, so a recreated view reuses the same inflated hierarchy.
	 */
	private View rootView;

	private LinearLayout layoutBg;/** 背景颜色渲染 */
	private ImageView btnScan, menuLeft2;// 左侧两个菜单：扫描 搜索框
	private TextView textTitle;
	private ImageView btnSearch, btnSettings;// 右侧设置按钮

	private CircleImageView imageHeader;
	private TextView textLocation, textDis;/** 标题区 */

	private Button btnMyList, btnLastAddBook;/** 列表样式button */
	private MyGridView gridData;// 存储我的列表数据
	private MyListAdapter listAdapter;
	private MyGridView gridLastestBook;// 展示最新的图书
	private MyListLastAddBookAdapter lastAddAdapter;
	private MyGridView gridCollectType;// 收藏的图书种类
	private CollectTypeAdapter collectAdapter;
	private TextView textStudyAutherName;/* 作者名称 */

	private LinearLayout btnExpandDis;// 展开全部
	private ImageView imageExpandStatus;
	private TextView textExpandMSg;/** 展开全部 */
	/**
	 * True while the collected-type grid shows every type rather than the first eight; onClick
	 * flips it, and updateBookType and expandCollectBookType read it.
	 */
	private boolean isExpand = false;

	private LinearLayout btnLastestBooklist;/*最新添加的图书*/
	private LinearLayout btnBooklist;
	private MyGridView gridBooklist;// 我的书单 标题
	private MyListAdapter booklistAdapter;

	private LinearLayout btnDeliverlist;/*待投递图书*/
	private MyListView listDeliver;// 待投递

	private LinearLayout btnCanBorrow;// 可出借图书
	private MyListView listCanBorrow;// 图书列表
	private MyStudyBooksAdapter canBorrowListAdapter;
	private TextView textCanBorrowMsg;

	private LinearLayout btnBorrowed;// 已出借图书
	private MyListView listBorrowed;// 图书列表
	private MyStudyBorrowedBooksAdapter borrowedListAdapter;
	private TextView textBorrowMsg;

	private LinearLayout layoutShowBook;// 滑动展示图书
	private ProgressBar progress;/* 加载进度 */

	private ApiHelper apihelper = null;

	private List<BookList> bookList = new ArrayList<BookList>();
	/**
	 * Backing list for booklistAdapter, cleared and refilled in place by updateBookList.
	 */
	private List<MyStudyBookList> bookListsList = new ArrayList<MyStudyBookList>();
	private List<BorrowBook> borrowBooksList = new ArrayList<BorrowBook>();
	/**
	 * Filled by updatePrepareBorrowBook and indexed by position in the listCanBorrow click
	 * listener, so its order must match what the adapter shows.
	 */
	private List<BookList> prepareBorrowBookList = new ArrayList<BookList>();

	/**
	 * None of these paging values is changed here, so each request asks for the same fixed page:
	 * latest books 1/10, book lists 1/3, and lendable and lent books 1/3.
	 */
	private int pageNo = 1;
	private int PageSize = 10;
	private int bookListPageNo = 1;
	private int pageNum = 3;
	private int preparePageNp = 1;
	private int pageSize = 3;
	private int borrowPageNo = 1;

	/**
	 * 投递图书分页显示
	 */
	private int deliverdPageNo = 1;
	// 待投递列表每页显示相应个数
	private int deliverdPageSize = 3;

	private List<BookType> bookTypes;
	/**
	 * Either the very same list as bookTypes, or a new list holding its first eight entries (see
	 * updateBookType).
	 */
	private List<BookType> bookTypesPart;// 前八个

	/**
	 * Set to 20 before a login attempt; doLogin passes it both as an extra and as the request
	 * code, so case 20 in onActivityResult re-runs requestMyStudy.
	 */
	private int loginCode;

	private DeliverBookAdapter deliverBookAdapter;
    /**
     * Replaced on each successful handle-210 reply; the listDeliver click listener indexes it by
     * position.
     */
    private List<Deliver> deliverList;
	
	
	// 展示最新的书籍
	public static final int HANDLER_WHAT_GALLERY = 0x01;
	private ImageAdapter imageAdapter;
	private GalleryFlow gallery;

	/**
	 * Replaced by each gallery message in mHandler, then walked by that message's AsyncTask to
	 * fill in deferred covers.
	 */
	private List<GalleryInfo> galleryList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only the first time, so a fragment whose view is recreated keeps its earlier
		// widgets and adapters.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_my_study, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run first, because initData and setListener dereference the view fields it
		// assigns.
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_menu_left:
		case R.id.layout_show_book:
			Intent scanIntent = new Intent(getActivity(),
					MyStudyScanActivity.class);
			getActivity().startActivityForResult(scanIntent, 13);
			break;
		case R.id.btn_expand_text:
			// Sets the icon and label for the state being switched to, before isExpand is flipped.
			if (!isExpand) {
				imageExpandStatus.setImageResource(R.drawable.icon_up_arrow);
				textExpandMSg.setText("收缩全部");
			} else {
				imageExpandStatus.setImageResource(R.drawable.icon_down_arrow);
				textExpandMSg.setText("展开全部");
			}
			// Flipped before expandCollectBookType, which reads the new value to choose the full
			// or shortened list.
			isExpand = !isExpand;
			expandCollectBookType();
			break;
		case R.id.btn_can_borrow_books:
			intent = new Intent(getActivity(),
					MyStudyBorrowBookListActivity.class);
			intent.putExtra("type", "PrepareBook");
			getActivity().startActivityForResult(intent, 12);
			break;
		case R.id.btn_menu_right2:
			Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.btn_menu_right:
			Intent settingIntent = new Intent(getActivity(),
					MyStudySettingActivity.class);
			getActivity().startActivityForResult(settingIntent, 6);
			break;
		case R.id.btn_my_book_list:
			// Toggles between the two grids that share one area: the saved-lists grid is shown and
			// the latest-books grid is hidden; the last-added case does the reverse.
			selectMyListButton();
			
			gridLastestBook.setVisibility(View.GONE);
			gridData.setVisibility(View.VISIBLE);
			
			break;
		case R.id.btn_last_add:
			selectLastAddButton();
			
			gridLastestBook.setVisibility(View.VISIBLE);
			gridData.setVisibility(View.GONE);
			break;
		case R.id.btn_booklist:
			Intent intentBooklist = new Intent(getActivity(), MyListActivity.class);
			getActivity().startActivityForResult(intentBooklist, 15);
			break;
		case R.id.btn_lastest_booklist:
			Intent intent3 = new Intent(getActivity(),
					CollectBooksActivity.class);
			intent3.putExtra("lastestBook", "lastestBook");
			intent3.putExtra("isAddCover", true);// 标识加载封面
			getActivity().startActivityForResult(intent3, 12);
			break;
		case R.id.btn_deliver_books:
			Intent intent4 = new Intent(getActivity(),
					DeliverBookActivity.class);
			getActivity().startActivityForResult(intent4, 12);
			
			break;
		case R.id.btn_borrowed_books:
			intent = new Intent(getActivity(),
					MyStudyBorrowBookListActivity.class);
			intent.putExtra("type", "BorrowedBook");
			getActivity().startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the sections a returning screen may have changed: codes 12 and 13 reload types,
		// latest books, lendable and lent books and covers; 15 reloads book lists instead of
		// latest books; 6 and 20 re-run requestMyStudy, whose success cascades through
		// updateLibInfo. Results that are not RESULT_OK are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				requestBookTypes();
				requestLastBooks(AppUtility.getMyStudyMo().getLibid());
				requestPrepareBorrowBook();
				requestBorrowedBook();
				getUnapproveImage();
			}
			break;
		case 13:
			if (resultCode == Activity.RESULT_OK) {
				requestLastBooks(AppUtility.getMyStudyMo().getLibid());
				requestBookTypes();
				requestPrepareBorrowBook();
				requestBorrowedBook();
				getUnapproveImage();
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				requestMyStudy();
			}
			break;
		case 20:
			if (resultCode == Activity.RESULT_OK) {
				requestMyStudy();
			}
			break;
		case 15:
			if (resultCode == Activity.RESULT_OK) {
				requestBookLists();
				requestBookTypes();
				requestPrepareBorrowBook();
				requestBorrowedBook();
				getUnapproveImage();
			}
			break;

		}
	}

	/**
	 * Styles the pair as a segmented control: left button filled with white text, right button
	 * outlined with colored text; selectLastAddButton applies the mirror image.
	 */
	private void selectMyListButton() {
		btnMyList.setBackgroundResource(R.drawable.bg_round_left_color_17d5a0);
		btnMyList.setTextColor(getResources().getColor(R.color.white));
		btnLastAddBook
				.setBackgroundResource(R.drawable.bg_round_right_line_17d5a0);
		btnLastAddBook.setTextColor(getResources()
				.getColor(R.color.color_17d5a0));
	}

	private void selectLastAddButton() {
		btnMyList.setBackgroundResource(R.drawable.bg_round_left_line_17d5a0);
		btnMyList
				.setTextColor(getResources().getColor(R.color.color_17d5a0));
		btnLastAddBook
				.setBackgroundResource(R.drawable.bg_round_right_color_17d5a0);
		btnLastAddBook.setTextColor(getResources().getColor(R.color.white));

	}

	@Override
	public void findView() {
		// All lookups go through rootView, which onCreateView has already inflated;
		// textDeliverBook, declared further down, is assigned here too.
		layoutBg = (LinearLayout) rootView.findViewById(R.id.layout_bg);
		// 1.标题 扫描与搜索与设置
		btnScan = (ImageView) rootView.findViewById(R.id.btn_menu_left);
		menuLeft2 = (ImageView) rootView.findViewById(R.id.btn_menu_left2);
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		btnSearch = (ImageView) rootView.findViewById(R.id.btn_menu_right2);
		btnSettings = (ImageView) rootView.findViewById(R.id.btn_menu_right);
		// 2.头像和地址信息

		imageHeader = (CircleImageView) rootView
				.findViewById(R.id.image_photo);
		textStudyAutherName = (TextView) rootView
				.findViewById(R.id.text_my_study_name);/* 作者名字 */

		textLocation = (TextView) rootView
				.findViewById(R.id.text_my_study_location);
		textDis = (TextView) rootView.findViewById(R.id.text_my_study_dis);
		// 3.我的列表和最新添加
		btnMyList = (Button) rootView.findViewById(R.id.btn_my_book_list);
		btnLastAddBook = (Button) rootView.findViewById(R.id.btn_last_add);
		gridData = (MyGridView) rootView.findViewById(R.id.grid_book_list);
		gridLastestBook = (MyGridView) rootView
				.findViewById(R.id.grid_lastest_books);
		// 4.收藏的图书种类
		gridCollectType = (MyGridView) rootView
				.findViewById(R.id.grid_collection_book_list);
		btnExpandDis = (LinearLayout) rootView
				.findViewById(R.id.btn_expand_text);
		imageExpandStatus = (ImageView) rootView
				.findViewById(R.id.image_expand_status);
		textExpandMSg = (TextView) rootView.findViewById(R.id.text_expand_msg);
		textCanBorrowMsg = (TextView) rootView
				.findViewById(R.id.text_can_borrow_books);
		// 5.书单与借阅图书
		btnBooklist = (LinearLayout) rootView.findViewById(R.id.btn_booklist);
		gridBooklist = (MyGridView) rootView.findViewById(R.id.grid_booklist);

		btnDeliverlist = (LinearLayout) rootView.findViewById(R.id.btn_deliver_books);
		listDeliver = (MyListView) rootView.findViewById(R.id.list_deliver_books);
		btnCanBorrow = (LinearLayout) rootView
				.findViewById(R.id.btn_can_borrow_books);
		listCanBorrow = (MyListView) rootView
				.findViewById(R.id.list_can_borrow_books);
		textBorrowMsg = (TextView) rootView.findViewById(R.id.text_borrow_books);
		btnBorrowed = (LinearLayout) rootView.findViewById(R.id.btn_borrowed_books);
		listBorrowed = (MyListView) rootView
				.findViewById(R.id.list_borrowed_books);
		
		btnLastestBooklist = (LinearLayout) rootView.findViewById(R.id.btn_lastest_booklist);
		
		// 6.展示图书
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		gallery = (GalleryFlow) rootView.findViewById(R.id.gallery);

		textDeliverBook = (TextView) rootView.findViewById(R.id.text_deliver_books);
		layoutShowBook = (LinearLayout) rootView.findViewById(R.id.layout_show_book);
	}

	@Override
	public void initData() {
		// Adapters are created and attached before any request is sent, so the update methods
		// called from onApiReturn find them non-null.
		textTitle.setText("");
		btnScan.setImageResource(R.drawable.icon_scanner);
		btnSearch.setImageResource(R.drawable.icon_borrow_search);
		btnSearch.setVisibility(View.GONE);
		menuLeft2.setVisibility(View.GONE);
		btnSettings.setImageResource(R.drawable.icon_settings);
		btnSettings.setVisibility(View.VISIBLE);

		listAdapter = new MyListAdapter(getActivity(), getActivity());
		gridData.setAdapter(listAdapter);
		
		lastAddAdapter = new MyListLastAddBookAdapter(getActivity(), getActivity());
		gridLastestBook.setAdapter(lastAddAdapter);
		
		collectAdapter = new CollectTypeAdapter(getActivity());
		gridCollectType.setAdapter(collectAdapter);

		booklistAdapter = new MyListAdapter(getActivity(), getActivity());
		gridBooklist.setAdapter(booklistAdapter);
		// 简单书籍展示

		imageAdapter = new ImageAdapter(getActivity());
		gallery.setAdapter(imageAdapter);

		canBorrowListAdapter = new MyStudyBooksAdapter(getActivity());
		listCanBorrow.setAdapter(canBorrowListAdapter);

		borrowedListAdapter = new MyStudyBorrowedBooksAdapter(getActivity(),
				getActivity());
		listBorrowed.setAdapter(borrowedListAdapter);

		deliverBookAdapter = new DeliverBookAdapter(getActivity(), this);
		listDeliver.setAdapter(deliverBookAdapter);
		
		// The helper is built with this fragment and the progress bar; it must exist before
		// requestMyStudy, which dereferences it.
		apihelper = new ApiHelper(this, getActivity(), progress);
		// 获取书房信息，未登录时先登录
		requestMyStudy();
	}

	/**
	 * Shown from updateLibInfo when the study has no libid. Confirm opens the settings screen with
	 * code 6, whose OK result re-runs requestMyStudy; cancel goes to MainActivity.
	 */
	public void showDialogIfNoLibid(){
		if(StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())){
			AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.alertdialog)
			.setTitle(R.string.app_name)
			.setMessage(R.string.my_study_alert_msg1)
			.setPositiveButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent settingIntent = new Intent(getActivity(),
									MyStudySettingActivity.class);
							getActivity().startActivityForResult(settingIntent, 6);
							dialog.dismiss();
						}
					})
			.setNegativeButton(getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent settingIntent = new Intent(getActivity(),
									MainActivity.class);
							startActivity(settingIntent);
							dialog.dismiss();
						}
					})
			.create() ;
			// Back and outside taps cannot dismiss it, so the user must pick one of the two
			// buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		
	}
	
	
	
	@Override
	public void setListener() {
		btnScan.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnMyList.setOnClickListener(this);
		btnLastAddBook.setOnClickListener(this);
		btnExpandDis.setOnClickListener(this);
		btnBooklist.setOnClickListener(this);
		btnCanBorrow.setOnClickListener(this);
		btnBorrowed.setOnClickListener(this);
		btnLastestBooklist.setOnClickListener(this);
		btnDeliverlist.setOnClickListener(this);
		layoutShowBook.setOnClickListener(this);
		gridCollectType.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes bookTypes even when the grid shows bookTypesPart; positions still match
				// because the shortened list copies the first eight entries in the same order. The
				// "nsbk" category opens a separate screen instead of the collection view.
				if ("nsbk".equals(bookTypes.get(position).getCatecode())) {
					Intent intent = new Intent(getActivity(),
							UnrecoginzedIsbnActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							CollectBooksActivity.class);
					intent.putExtra("type", bookTypes.get(position));
					intent.putExtra("isAddCover", true);// 标识加载封面
					getActivity().startActivityForResult(intent, 12);
				}
			}
		});

		gridLastestBook.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ShowBookDetailsActivity.class);
				// tempLists is the same list object handed to lastAddAdapter, so the grid position
				// selects the book shown.
				intent.putExtra("bookList", tempLists.get(position));
				getActivity().startActivityForResult(intent, 12);
			}
		});
		listCanBorrow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ShowBookDetailsActivity.class);
				intent.putExtra("bookList",prepareBorrowBookList.get(position));
				getActivity().startActivityForResult(intent, 12);
			}
		});
		listDeliver.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ShowBookDetailsActivity.class);
				// A Deliver row is turned into a BookList through its JSON form so the details
				// screen receives the type it expects.
				intent.putExtra("bookList",new BookList(deliverList.get(position).buildJSON()));
				getActivity().startActivityForResult(intent, 12);
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ShowBookDetailsActivity.class);
				// Gallery positions map onto tempLists because updateGalleryUI builds one
				// GalleryInfo per book, in tempLists order.
				intent.putExtra("bookList",tempLists.get(position));
				getActivity().startActivityForResult(intent, 12);
			}
		});

	}

	/**
	 * With a user present, asks for that user's study. Otherwise it logs in with the stored
	 * account if there is one, or opens the login screen. Exceptions from getMyStudy are dropped
	 * silently.
	 */
	private void requestMyStudy() {
		if (AppUtility.user != null) {
			try {
				apihelper.getMyStudy(AppUtility.user.getUserId());
			} catch (Exception e) {
			}
		} else {
			loginCode = 20;
			if (AppUtility.checkMyAccount()) {
				try {
					apihelper.startLoginApi(AppUtility.getAccountName(),
							AppUtility.getAccountPwd());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				doLogin();
			}
		}
	}

	private void doLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("loginType", loginCode);
		// Started from the fragment itself, not the activity, so the result with code 20 comes
		// back to this fragment's onActivityResult.
		startActivityForResult(intent, loginCode);
		
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 101:
			if (success == 1 || success == 104) {
				requestMyStudy();
			} else if (success == 101) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
				doLogin();
			}
			break;
		case 163:
			if (success == 1) {
				updateLibInfo();
			} else {
				StringUtils.showMsg(getActivity(), message);
			}
			break;
		case 165:
			if (success == 1) {
				updateBookList();
			} else {
				listAdapter.setData(null);// 清空显示
				listAdapter.notifyDataSetChanged();
			}
			break;
		case 166:
			if (success == 1) {
				updateLastAddBooks();
			} else {
				lastAddAdapter.setData(null);// 清空显示
				lastAddAdapter.notifyDataSetChanged();
				StringUtils.showMsg(getActivity(), message);
			}
			break;

		// 可借阅图书列表
		case 176:
			if (success == 1) {
				updatePrepareBorrowBook();
			} else {
				canBorrowListAdapter.setData(null);
				canBorrowListAdapter.notifyDataSetChanged();
			}
			break;

		case 177:
			if (success == 1) {
				updateBorrowedBook();
			} else {
				borrowedListAdapter.setData(null);
				borrowedListAdapter.notifyDataSetChanged();
			}
			break;

		case 185:
			if (success == 1) {
				updateBookType();
			} else {
				collectAdapter.setData(null);
				collectAdapter.notifyDataSetChanged();
				StringUtils.showMsg(getActivity(), message);
			}
			break;
		// 获取最新投稿的图书封面地址
		case 200:
			// For each unreviewed image, any book in the three section lists with the same bookid
			// and an empty bookjpgb gets bookjpgs set to that pic. For example, a book "A" with no
			// large cover takes the pic of image "A", while a book that already has bookjpgb keeps
			// its own. This costs images times books comparisons per list.
			if (success == 1) {
				List<UnapproveImage> unapproveImage = AppUtility
						.getUnapproveImageList().getList();
				// 1.更新最近投稿的列表
				for (UnapproveImage m : unapproveImage) {
					for (BookList n : tempLists) {
						if (m.getBookid().equals(n.getBookid())
								&& StringUtils.isEmpty(n.getBookjpgb())) {
							n.setBookjpgs(m.getPic());
						}
					}
				}
				lastAddAdapter.notifyDataSetChanged();

				// 2.更新可借阅图书的列表
				for (UnapproveImage m : unapproveImage) {
					for (BookList n : prepareBorrowBookList) {
						if (m.getBookid().equals(n.getBookid())
								&& StringUtils.isEmpty(n.getBookjpgb())) {
							n.setBookjpgs(m.getPic());
						}
					}
				}
				canBorrowListAdapter.notifyDataSetChanged();

				// 3.更新已借阅图书的列表
				for (UnapproveImage m : unapproveImage) {
					for (BorrowBook n : borrowBooksList) {
						if (m.getBookid().equals(n.getBookid())
								&& StringUtils.isEmpty(n.getBookjpgb())) {
							n.setBookjpgs(m.getPic());
						}
					}
				}
				borrowedListAdapter.notifyDataSetChanged();
			}
			break;
		/*---------待投递接口---------*/
		case 210:
			if (success == 1) {
				deliverList = AppUtility.getDeliverBookList().getDeliverList();
				// Builds the section title from the server's total, e.g. a total of 5 gives
				// "待投递图书(共5本)".
				StringBuffer textNumber = new StringBuffer("待投递图书(共");
				textNumber.append(AppUtility.getDeliverBookList().getTotalnum()).append("本)");
				textDeliverBook.setText(textNumber);
				
				deliverBookAdapter.setData(deliverList);
				deliverBookAdapter.notifyDataSetChanged();
			}
			break;
		case 211:
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			break;
		case 212:
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the types from AppUtility. With more than eight, for example 11, bookTypesPart becomes
	 * a new list of the first 8 and the expand button is shown; expanding then displays all 11.
	 * With eight or fewer, both fields point to one list and the button is hidden. A null list
	 * clears the grid.
	 */
	public void updateBookType() {
		bookTypes = AppUtility.getBookTypes().getBookLists();
		bookTypesPart = bookTypes;

		// 取前八个显示
		if (bookTypes != null) {

			if (bookTypes.size() > 8) {
				bookTypesPart = new ArrayList<BookType>();
				btnExpandDis.setVisibility(View.VISIBLE);
				for (int i = 0; i < 8; i++) {
					bookTypesPart.add(bookTypes.get(i));
				}
			} else {
				bookTypesPart = bookTypes;
				btnExpandDis.setVisibility(View.GONE);
			}
			if (isExpand) {
				collectAdapter.setData(bookTypes);
			} else {
				collectAdapter.setData(bookTypesPart);
			}
			collectAdapter.notifyDataSetChanged();
		} else {
			// 清空数据
			collectAdapter.setData(null);
			collectAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only switches which of the two lists the adapter shows; no request is made.
	 */
	private void expandCollectBookType() {
		if (isExpand) {
			collectAdapter.setData(bookTypes);
		} else {
			collectAdapter.setData(bookTypesPart);
		}
		collectAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared source for lastAddAdapter, the gallery, two click listeners and the handle-200 cover
	 * patch. It is cleared and refilled in place so the adapter's reference stays valid.
	 */
	List<BookList> tempLists = new ArrayList<BookList>();// 用于存储临时的数据

	private void updateLastAddBooks() {

		// Cleared before the null check, so when the reply carries no books the list is empty
		// rather than stale.
		tempLists.clear();
		List<BookList> bookLists = AppUtility.getBookLists().getBooks();
		if (bookLists != null) {
			tempLists.addAll(bookLists);
			lastAddAdapter.setData(tempLists);
			lastAddAdapter.notifyDataSetChanged();

			// 更新首页的 gallery
			updateGalleryUI();
		} else {
			lastAddAdapter.setData(null);// 清空显示
			lastAddAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies tempLists into a snapshot for a worker thread. The thread builds one GalleryInfo per
	 * book: covers for up to five books with a non-blank bookjpgb are loaded synchronously and
	 * reflected, and the rest are marked not dealt. The list is then handed to mHandler. Example
	 * with 7 books where book 2 has no cover: books 1, 3, 4, 5 and 6 are loaded, book 2 is marked
	 * dealt with no image, and book 7 is left for the handler's background pass.
	 */
	private void updateGalleryUI() {

		if (tempLists != null) {
			final List<BookList> books = new ArrayList<BookList>(tempLists);
			new Thread() {
				@Override
				public void run() {
					int count = 0;
					List<GalleryInfo> infos = new ArrayList<GalleryInfo>();
					if (books.size() > 0) {
						for (BookList t : books) {
							GalleryInfo galleryInfo = new GalleryInfo();
							galleryInfo.setTitle(t.getTitle());
							galleryInfo.setBookjpgb(t.getBookjpgb());
							// A blank cover has nothing to load, so it is marked dealt and the
							// later pass skips it.
							if (StringUtils.isBlank(t.getBookjpgb())) {
								galleryInfo.setDealed(true);
							} else {
								// 前五张封面立即加载，其余稍后处理
								if (count < 5) {
									String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", t.getBookjpgb());
									galleryInfo.setBookjpg(BitmapUtil.createReflectedBitmap(ImageLoader.getInstance().loadImageSync(imgUrl, ImageLoadUtils.getOptions())));
									galleryInfo.setDealed(true);
									count++;
								} else {
									galleryInfo.setDealed(false);
								}
							}
							infos.add(galleryInfo);
						}
					}

					// Delivered through mHandler so the adapter update happens on the handler's
					// thread rather than on this worker thread.
					Message message = new Message();
					message.what = HANDLER_WHAT_GALLERY;
					message.obj = infos;
					mHandler.sendMessage(message);
				}
			}.start();
		}
	}

	private void updateBookList() {
		List<MyStudyBookList> bookLists = AppUtility.getMyStudyBookLists()
				.getBookLists();
		if (bookLists != null) {
			bookListsList.clear();
			bookListsList.addAll(bookLists);
			booklistAdapter.setData(bookListsList);
			booklistAdapter.notifyDataSetChanged();
		} else {
			booklistAdapter.setData(null);// 清空显示
			booklistAdapter.notifyDataSetChanged();
		}
	}

	private void updateBorrowedBook() {
		// Header text from the server's total, e.g. 4 gives "已出借图书 （共4本）"; the list shows at most
		// the page size of 3.
		textBorrowMsg.setText("已出借图书 （共"
				+ AppUtility.getBorrowBooks().getTotalResults() + "本）");
		List<BorrowBook> borrowBooks = AppUtility.getBorrowBooks()
				.getBookLists();
		borrowBooksList.clear();
		borrowBooksList.addAll(borrowBooks);
		borrowedListAdapter.setData(borrowBooksList);
		borrowedListAdapter.notifyDataSetChanged();
	}

	private void updatePrepareBorrowBook() {
		// Same pattern as the lent section: the total goes in the header, and the first page
		// refills the shared list in place.
		textCanBorrowMsg.setText("待出借图书 （共"
				+ AppUtility.getPrepareBorrowBooks().getTotalResults() + "本）");

		List<BookList> prepareBorrowBook = AppUtility.getPrepareBorrowBooks()
				.getBookLists();
		prepareBorrowBookList.clear();
		prepareBorrowBookList.addAll(prepareBorrowBook);
		canBorrowListAdapter.setData(prepareBorrowBookList);
		canBorrowListAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs the no-libid dialog check first. Only when a libid is present does it send the seven
	 * section requests and fill the header. The replies arrive separately in onApiReturn, in no
	 * fixed order.
	 */
	private void updateLibInfo() {
		MyStudyMo myStudyMo = AppUtility.getMyStudyMo();
		showDialogIfNoLibid();
		// 若没有libid就不显示信息
		if (myStudyMo.getLibid() != null && !"".equals(myStudyMo.getLibid())) {
			// 获取 最新添加的图书列表
			requestLastBooks(AppUtility.getMyStudyMo().getLibid());

			// 书籍标签
			requestBookTypes();

			// 可借图书
			requestPrepareBorrowBook();
			// 已借图书
			requestBorrowedBook();

			// 未审核的封面
			getUnapproveImage();

			// 待投递图书
			requestBooksNeedDeliverd();

			// 我的书单
			requestBookLists();
			
			/** 加载头像 背景颜色 顶部标题 */
			String sImage = myStudyMo.getPic();
			// The avatar URL is the configured base image URL plus the stored path; an empty path
			// falls back to the bundled default avatar.
			if (sImage != null && !sImage.equals("")) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s",sImage);
				ImageLoader.getInstance().displayImage(imgUrl, imageHeader,ImageLoadUtils.getOptions());
			} else {
				imageHeader.setImageResource(R.drawable.umeng_socialize_default_avatar);
			}

			String bgImage = myStudyMo.getBgimg();
			if (bgImage != null && !bgImage.equals("")) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", bgImage);
				// Loaded asynchronously; if loading fails, is cancelled or never starts, the
				// layout keeps its previous background.
				ImageLoader.getInstance().loadImage(imgUrl,new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Drawable drawable = new BitmapDrawable(loadedImage);
								// MULTIPLY with Color.GRAY (channel value 136) darkens each
								// channel, e.g. 200 becomes about 200*136/255 ≈ 107, so the white
								// header text stays readable.
								drawable.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
								layoutBg.setBackground(drawable);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			}
			textStudyAutherName.setText(myStudyMo.getNickname());
			textTitle.setText(myStudyMo.getLibname());
			textDis.setText(myStudyMo.getDescription());
			// Province, city and region are joined with single spaces.
			textLocation.setText(myStudyMo.getProvince() + " " + myStudyMo.getCity()
					+ " " + myStudyMo.getRegion());
		}
	}

	// 滑动展示图书默认滚动最新
	private void requestLastBooks(String libId) {
		// Only a null libid skips the request; an empty string is still sent.
		if (libId!= null) {
			try {
				apihelper.queryBookList("", libId, "", "2", "", pageNo,PageSize);
			} catch (Exception e) {
			}
		}
	}

	private void requestBookTypes() {
		try {
			apihelper.queryMyStudyBookType(AppUtility.getMyStudyMo().getLibid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestPrepareBorrowBook() {
		try {
			// Needs both a libid and AppUtility.user. Any exception raised while building the call
			// is printed, and the section keeps what it showed before.
			apihelper.queryPrePareBorrowBook(AppUtility.getMyStudyMo().getLibid(), preparePageNp, pageSize,AppUtility.user.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestBorrowedBook() {
		try {
			// Reuses pageSize, the same value of 3 as the lendable section, with its own page
			// number.
			apihelper.queryBorrowBook(AppUtility.getMyStudyMo().getLibid(),borrowPageNo, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取投稿未审核的图书封面地址 */
	public void getUnapproveImage() {
		try {
			apihelper.getUnapproveImage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 我的书单，前 pageNum 个 */
	private void requestBookLists() {
		try {
			apihelper.queryMyStudyBookList(AppUtility.getMyStudyMo().getLibid(), 1, bookListPageNo, pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 待投递图书 */
	private void requestBooksNeedDeliverd() {
		try {
			apihelper.requestBooksNeedDeliver(AppUtility.getMyStudyMo().getLibid(), deliverdPageNo, deliverdPageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by refuseDeliver and read by cancelDeliver once a reason is picked, so only one refusal
	 * can be pending at a time.
	 */
	private String itemid;

	@Override
	public void confirmDeliver(Deliver deliver) {
		confirmBooksDeliver(deliver);
	}

	@Override
	public void refuseDeliver(Deliver deliver) {
		// The item is remembered here because the reason is chosen later, in the popup's click
		// listener.
		this.itemid = deliver.getItemid();
		showRefusePopView();
	}

	private TextView textDeliverBook;

	private void confirmBooksDeliver(Deliver deliver) {
		try {
			// Identifies the delivery by barcode and sender user id, scoped to this study's libid.
			apihelper.confirmBooksDeliver(deliver.getBarcode(), deliver.getUserid(), AppUtility.getMyStudyMo().getLibid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a focusable popup 270 dp square, e.g. 810 px on a density-3.0 screen, centred over the
	 * delivery list. It lists the configured refusal reasons; picking one dismisses the popup and
	 * sends that reason's value through cancelDeliver, together with the stored itemid.
	 */
	private void showRefusePopView() {
		// 拒绝投递原因弹窗
		final View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_pop_refuse_deliver, null);
		float scale = getResources().getDisplayMetrics().density;
		final PopupWindow popupWindow = new PopupWindow(view,(int) (270 * scale), (int) (270 * scale));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_background));
		// 设置popWindow的焦点
		popupWindow.setFocusable(true);

		// 施放窗口
		popupWindow.showAtLocation(listDeliver, Gravity.CENTER, 0, 0);
		ImageView imageDelete = (ImageView) view.findViewById(R.id.image_delete);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView refuseReasonList = (ListView) view.findViewById(R.id.list);
		// The reasons are parsed from the metadata config each time the popup opens, before the
		// list is read.
		AppUtility.getMetadataConfig().parseRefuseDeliverReason();
		final List<RefuseDeliverReason> refuseDeliverReasonList = AppUtility.getRefuseDeliverReasonList().getItem();
		final List<String> data = new ArrayList<String>();
		for (int i = 0; i < refuseDeliverReasonList.size(); i++) {
			data.add(refuseDeliverReasonList.get(i).getDescription());
			// The map is keyed by description and is never cleared, so entries build up across
			// popups. Two reasons with the same description would both send the value stored last.
			refuseDeliverMap.put(refuseDeliverReasonList.get(i).getDescription(), refuseDeliverReasonList.get(i).getValue());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item,
				R.id.text_refuse_deliver_description, data);
		refuseReasonList.setAdapter(adapter);
		refuseReasonList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// The tapped description is looked up in the map built from the same list, so the
				// Integer value is turned into the code string sent to the server.
				String reasoncode = String.valueOf(refuseDeliverMap.get(data.get(position)));
				cancelDeliver(reasoncode);
			}
		});

	}

	private Map<String, Integer> refuseDeliverMap = new HashMap<String, Integer>();
    private void cancelDeliver(String reasoncode){
    	try {
			apihelper.cancelDeliver(itemid, reasoncode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Receives the GalleryInfo list from updateGalleryUI and shows it at once, with up to five
	 * covers ready. It then runs an AsyncTask that loads the remaining covers off the UI thread
	 * and refreshes the adapter when done, so covers past the fifth appear later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case HANDLER_WHAT_GALLERY:
				galleryList = (List<GalleryInfo>) message.obj;
				imageAdapter.setData(galleryList);
				imageAdapter.notifyDataSetChanged();

				// 加载数据
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if (galleryList != null && galleryList.size() > 0) {
							for (GalleryInfo info : galleryList) {
								// Skips entries already loaded in the first pass and entries with
								// no cover path.
								if (!info.isDealed() && !StringUtils.isBlank(info.getBookjpgb())) {
									String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", info.getBookjpgb());

									info.setBookjpg(BitmapUtil.createReflectedBitmap(
											ImageLoader.getInstance().loadImageSync(imgUrl, ImageLoadUtils.getOptions())));

									info.setDealed(true);
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						imageAdapter.notifyDataSetChanged();
					}
				};
				task.execute();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onPageStart here and onPageEnd in onPause, both under the same
		// page name.
		MobclickAgent.onPageStart("MyStudyFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyStudyFragment");
	}
}
