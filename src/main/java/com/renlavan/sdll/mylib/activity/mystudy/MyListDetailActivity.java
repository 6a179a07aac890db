/*
 * Shows one book list (shelf) as a header plus a paged grid of its books, requested with query
 * type "3" and the shelf id, and handled in onApiReturn under handle 166. With "isAddCover", the
 * user's own list can enter edit mode, remove selected books, edit the list's name and
 * description, and upload missing covers. When "type" is "findBookList", the list belongs to
 * someone else and the right button collects it instead, asking for a login first if no user is
 * set. The four adapter selection collections are shared with doCancelAll and doSelectAll. Any
 * successful change sets changed, which back() turns into RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavan.mylib.alipay.Base64;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.adapter.MyListBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 书单详情。自己的书单（"isAddCover"）可加书、移除选中的书、给没有封面的书上传封面、修改书单；
 * 他人的书单（"type" 为 "findBookList"，"otherlibid" 为其书房）只读，可收藏。
 */
public class MyListDetailActivity extends MyActivity implements View.OnClickListener,
		MyListBooksAdapter.GetPhotoListener {

	private static final int REQUEST_ADD_BOOKS = 7;
	private static final int IMAGE_REQUEST_CODE = 8;
	private static final int REQUEST_EDIT_LIST = 16;
	private static final int REQUEST_LOGIN = 17;

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnRight;
	private ProgressBar progress;
	private ImageView imageBookList;
	private TextView textListName;
	private TextView textListDis;
	private TextView textListNumber;
	private PullToRefreshGridView gridBooks;
	private LinearLayout layoutSelectAll;
	private Button btnAll;
	private Button btnDelete;
	private MyListBooksAdapter adapter;
	private ApiHelper apihelper;

	private MyStudyBookList bookList;
	/** 他人的书单 */
	private boolean isOther = false;
	private boolean isAddCover = false;
	/**
	 * Library the books are queried from; filled in init or initData, never left empty when a
	 * bookList is present.
	 */
	private String libid;
	private boolean isEdit = false;
	private boolean isSelectAll = false;
	/** 书单内容有变化，返回时通知调用者刷新 */
	private boolean changed = false;

	private List<BookList> tempList = new ArrayList<BookList>();
	private int pageNo = 1;
	/**
	 * A page of exactly 12 books enables pull-up for the next page.
	 */
	private int pageSize = 12;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		bookList = (MyStudyBookList) intent.getSerializableExtra("bookList");
		// The equals call is made on the literal, so a missing "type" extra simply means the list
		// is the user's own.
		isOther = "findBookList".equals(intent.getStringExtra("type"));
		isAddCover = intent.getBooleanExtra("isAddCover", false);
		if (intent.hasExtra("otherlibid")) {
			libid = intent.getStringExtra("otherlibid");
		}
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_my_book_list_detail;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnRight = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		imageBookList = (ImageView) findViewById(R.id.image_my_book_list);
		textListName = (TextView) findViewById(R.id.text_my_book_list_name);
		textListDis = (TextView) findViewById(R.id.text_my_book_list_dis);
		textListNumber = (TextView) findViewById(R.id.text_my_book_list_number);
		gridBooks = (PullToRefreshGridView) findViewById(R.id.grid_my_book_list);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layout_selectall);
		btnAll = (Button) findViewById(R.id.all);
		btnDelete = (Button) findViewById(R.id.btn_delete);
	}

	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);
		textTitle.setText("书单详情");
		layoutSelectAll.setVisibility(View.GONE);
		btnRight.setVisibility(View.VISIBLE);
		if (isOther) {
			btnRight.setImageResource(R.drawable.icon_fav_normal);
		} else {
			btnRight.setImageResource(R.drawable.icon_edit);
		}
		if (StringUtils.isEmpty(libid)) {
			// The library comes from "otherlibid" first, then from the list's own libid, and
			// finally from the user's study.
			libid = (bookList != null && !StringUtils.isEmpty(bookList.getLibid()))
					? bookList.getLibid() : AppUtility.getMyStudyMo().getLibid();
		}
		adapter = new MyListBooksAdapter(this, this, bookList, this);
		// The "add book" cell is offered only on the user's own lists.
		adapter.setAddBook(!isOther);
		// Cover upload needs both the "isAddCover" extra and ownership.
		adapter.SetIsAddCover(isAddCover && !isOther);
		gridBooks.setAdapter(adapter);
		gridBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		showHeader();
		requestBooks();
	}

	private void showHeader() {
		if (bookList == null) {
			return;
		}
		textListName.setText(bookList.getShelfname());
		textListDis.setText(bookList.getDescription());
		String sImage = bookList.getPic();
		if (!StringUtils.isEmpty(sImage)) {
			// The URL is the base image URL with the pic path appended.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, imageBookList, ImageLoadUtils.getOptions());
		} else {
			imageBookList.setImageResource(R.drawable.no_img);
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		if (!isOther) {
			// Tapping the name opens the editor, but only on the user's own list.
			textListName.setOnClickListener(this);
		}
		gridBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The trailing "add book" cell has no book behind it.
				if (isEdit || position < 0 || position >= tempList.size()) {
					return;
				}
				Intent intent = new Intent(MyListDetailActivity.this, ShowBookDetailsActivity.class);
				intent.putExtra("bookList", (Serializable) tempList.get(position));
				// The details screen may edit the book only when the list is the user's own.
				intent.putExtra("edit", !isOther);
				startActivityForResult(intent, 12);
			}
		});
		gridBooks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNo = 1;
				requestBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNo++;
				requestBooks();
			}
		});
	}

	/**
	 * 书单中的图书，分页
	 */
	private void requestBooks() {
		if (bookList == null) {
			// Without a list there is nothing to query, but the refresh indicator must still stop.
			gridBooks.onRefreshComplete();
			return;
		}
		try {
			// Type "3" with the shelf id asks for the books in this list; the other filters are
			// left empty.
			apihelper.queryBookList("", libid, "", "3", String.valueOf(bookList.getShelfid()),
					pageNo, pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		case R.id.btn_menu_right:
			// The right button collects someone else's list, or toggles edit mode on the user's
			// own.
			if (isOther) {
				collectBookList();
			} else {
				setEdit(!isEdit);
			}
			break;
		case R.id.text_my_book_list_name:
			Intent editIntent = new Intent(this, AddMyListActivity.class);
			editIntent.putExtra("bookList", bookList);
			startActivityForResult(editIntent, REQUEST_EDIT_LIST);
			break;
		case R.id.all:
			if (isSelectAll) {
				doCancelAll();
			} else {
				doSelectAll();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete:
			askRemoveBooks();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit) {
				setEdit(false);
			} else {
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (changed) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 编辑状态：选择图书后移出书单
	 */
	private void setEdit(boolean edit) {
		isEdit = edit;
		adapter.setIsEdit(edit);
		// The add cell is hidden while editing and shown again when editing ends.
		adapter.setAddBook(!edit);
		// Selection is cleared on every toggle, so checks never carry over between edit sessions.
		doCancelAll();
		layoutSelectAll.setVisibility(edit ? View.VISIBLE : View.GONE);
		btnRight.setImageResource(edit ? R.drawable.icon_success : R.drawable.icon_edit);
		adapter.notifyDataSetChanged();
	}

	private void doCancelAll() {
		// The position-to-checked map, the two id lists and the book objects must always be
		// cleared together.
		adapter.getBooleanView().clear();
		adapter.getSelectData().clear();
		adapter.getBookidSelectList().clear();
		adapter.getBookSelectList().clear();
		btnAll.setText(R.string.selectAll);
		isSelectAll = false;
	}

	private void doSelectAll() {
		// Clearing first keeps a repeated select-all from adding duplicate entries.
		doCancelAll();
		if (CommonUtil.isNotEmpty(tempList)) {
			for (int i = 0; i < tempList.size(); i++) {
				BookList book = tempList.get(i);
				adapter.getBooleanView().put(i, true);
				// selectData collects getId() while bookidSelectList collects getBookid(); removal
				// sends selectData.
				adapter.getSelectData().add("" + book.getId());
				adapter.getBookidSelectList().add("" + book.getBookid());
				adapter.getBookSelectList().add(book);
			}
		}
		btnAll.setText(R.string.cancelAll);
		isSelectAll = true;
	}

	/**
	 * 由 MyListBooksAdapter 在选择变化时调用：true 显示“全选”，false 显示“取消全选”。
	 */
	public void setBtnSelectAllText(boolean flag) {
		if (flag) {
			btnAll.setText(R.string.selectAll);
			// Keeps isSelectAll in step so that the next tap on btnAll does the opposite of what
			// is shown.
			isSelectAll = false;
		} else {
			btnAll.setText(R.string.cancelAll);
			isSelectAll = true;
		}
	}

	private void askRemoveBooks() {
		// The copy is made before the dialog, so the removed books are exactly the ones counted in
		// its message.
		final List<String> selected = new ArrayList<String>(adapter.getSelectData());
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要移出书单的图书", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(R.string.app_name)
				.setMessage("是否将选中的" + selected.size() + "本书移出书单？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// The shelf id tells the server to take the books out of this list
							// only.
							apihelper.removeBookFromLib(String.valueOf(bookList.getShelfid()), selected, 3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 收藏他人的书单
	 */
	private void collectBookList() {
		if (AppUtility.user == null) {
			// With no logged-in user, a login screen opens first, and an OK result from it retries
			// the collect.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
			return;
		}
		try {
			// The fixed arguments 3 and 1 are passed through as is with the shelf id.
			apihelper.requestFavPraise("", AppUtility.user.getUserId(), 3, 1,
					String.valueOf(bookList.getShelfid()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给没有封面的图书选一张图片作封面
	 */
	@Override
	public void getPhoto() {
		try {
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// If no gallery app can handle the pick, the start call throws, and the catch shows a
			// toast instead.
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ADD_BOOKS:
		// Code 12 is the book details screen; adding books or returning from details both reload
		// from page 1.
		case 12:
			changed = true;
			pageNo = 1;
			requestBooks();
			break;
		case REQUEST_EDIT_LIST:
			changed = true;
			// A list edit updates the header from the returned extras without reloading the grid.
			if (data != null) {
				textListName.setText(data.getStringExtra("shelfname"));
				textListDis.setText(data.getStringExtra("desc"));
			}
			break;
		case REQUEST_LOGIN:
			collectBookList();
			break;
		case IMAGE_REQUEST_CODE:
			BookList book = adapter.getBookList();
			// The adapter supplies the book the cover is for; with no book or no URI, nothing is
			// sent.
			if (book != null && data != null && data.getData() != null) {
				Uri uri = data.getData();
				String path = ImageUtils.getAbsoluteImagePath(this, uri);
				byte[] photoByte = ImageUtils.compressBitmapToBytes(path);
				// When compression yields no bytes, no upload is made.
				if (photoByte != null) {
					try {
						// The book id goes through its string form to a long, and a parse failure
						// lands in the broad catch.
						apihelper.requestAddCoverImage(Long.parseLong(String.valueOf(book.getBookid())),
								Base64.encode(photoByte));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 166:
			gridBooks.onRefreshComplete();
			if (success == 1) {
				List<BookList> books = AppUtility.getBookLists().getBooks();
				// Page 1 replaces the list, and later pages are appended; a page of exactly 12
				// enables pull-up.
				if (pageNo == 1) {
					tempList.clear();
				}
				if (books != null) {
					tempList.addAll(books);
					if (books.size() == pageSize) {
						gridBooks.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						gridBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				adapter.setData(tempList);
				adapter.notifyDataSetChanged();
				// The count shows the books loaded so far; for example, two full pages give
				// "共24本".
				textListNumber.setText("共" + tempList.size() + "本");
			} else {
				// This undoes the pull-up increment so that the failed page is retried next time,
				// never dropping below 1.
				if (pageNo > 1) {
					pageNo--;
				}
				StringUtils.showMsg(this, R.string.book_list_error);
			}
			break;
		case 180:
			// This is the removal result; on success the screen leaves edit mode and reloads from
			// page 1.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				changed = true;
				setEdit(false);
				pageNo = 1;
				requestBooks();
			}
			break;
		case 169:
			// This is the collect result; a success also marks the screen changed for the caller.
			if (success == 1) {
				changed = true;
				Toast.makeText(this, "收藏书单成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "收藏书单没有成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case 187:
			// An empty server message falls back to a fixed confirmation text, and a success
			// reloads the grid.
			Toast.makeText(this, StringUtils.isEmpty(message) ? "封面已提交" : message,
					Toast.LENGTH_SHORT).show();
			if (success == 1) {
				changed = true;
				pageNo = 1;
				requestBooks();
			}
			break;
		default:
			break;
		}
	}
}
