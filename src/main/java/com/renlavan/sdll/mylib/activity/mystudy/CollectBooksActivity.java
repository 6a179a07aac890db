/*
 * Shows a paged grid of the books in the user's study, either one category passed as "type" or the
 * newest additions, and lets the user search by title, batch-edit lending status and fee, delete
 * books, or upload missing covers. init reads the intent extras and then calls findView, initData
 * and setListener in that order, because initData needs the views and sends the first request.
 * Every request goes through ApiHelper, and the results arrive in onApiReturn, which appends pages
 * to tempList. The selection state lives in four adapter collections; doCancelAll and doSelectAll
 * keep them in step. After any successful change the changed flag is set, and back() then reports
 * RESULT_OK so the caller can refresh.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renlavan.mylib.alipay.Base64;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.CollectBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BookType;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 书房藏书：某一分类（"type"）或最新添加（"lastestBook"）的图书。可按书名搜索；编辑状态下批量设置
 * 是否可借和借阅费用，或删除选中的图书；"isAddCover" 时可给没有封面的图书上传封面。
 */
public class CollectBooksActivity extends MyActivity implements View.OnClickListener,
		CollectBooksAdapter.GetPhotoListener {

	/**
	 * onActivityResult uses the two request codes to tell a gallery pick apart from a return from
	 * the book details screen.
	 */
	private static final int IMAGE_REQUEST_CODE = 8;
	private static final int REQUEST_BOOK_DETAIL = 12;
	/** 借阅费用选项，“免费”按 0 提交 */
	private static final String[] FEES = { "免费", "5", "10", "15" };

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnEdit;
	private ProgressBar progress;
	private PullToRefreshGridView gridCollectBooks;
	private LinearLayout layoutSearch;
	private EditText editSearch;
	private Button btnSearch;
	private LinearLayout layoutSelectAll;
	private Button btnAll;
	private LinearLayout layoutEdit;
	private RadioButton radioBorrow;
	private RadioButton radioNotBorrow;
	private LinearLayout btnSelectBorrowFee;
	private TextView textBorrowFee;
	private Button btnDelete;

	private CollectBooksAdapter adapter;
	private ApiHelper apihelper;

	private BookType bookType;
	private boolean isLastest = false;
	private boolean isAddCover = false;
	/**
	 * Search keyword sent with every page request; it stays in effect for pull-to-refresh and
	 * paging until the next search replaces it.
	 */
	private String bookName = "";
	private boolean isEdit = false;
	private boolean isSelectAll = false;
	/** 1 可借阅，4 不可借阅 */
	private int status = 1;
	/**
	 * Fee string submitted by submitEdit; it is "0" for free, and showFeeDialog changes it.
	 */
	private String money = "0";
	/**
	 * Set after any successful change so back() can report RESULT_OK.
	 */
	private boolean changed = false;

	/**
	 * All pages loaded so far, in grid order; grid positions and doSelectAll indexes refer to this
	 * list.
	 */
	private List<BookList> tempList = new ArrayList<BookList>();
	private int pageNo = 1;
	/**
	 * A page that comes back with exactly 9 books is treated as a sign that more may exist, which
	 * enables pull-up.
	 */
	private int pageSize = 9;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The content view must be set before findView looks up the views.
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			bookType = (BookType) intent.getSerializableExtra("type");
		}
		// Only the presence of "lastestBook" matters here, not its value.
		isLastest = intent.hasExtra("lastestBook");
		isAddCover = intent.getBooleanExtra("isAddCover", false);
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_collect_books;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnEdit = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		gridCollectBooks = (PullToRefreshGridView) findViewById(R.id.grid_collect_books);
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		editSearch = (EditText) findViewById(R.id.edit_search_key);
		btnSearch = (Button) findViewById(R.id.btn_search);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layout_selectall);
		btnAll = (Button) findViewById(R.id.all);
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit_coolect_books);
		radioBorrow = (RadioButton) findViewById(R.id.radio_borrow);
		radioNotBorrow = (RadioButton) findViewById(R.id.radio_not_borrow);
		btnSelectBorrowFee = (LinearLayout) findViewById(R.id.btn_collect_borrow_fee);
		textBorrowFee = (TextView) findViewById(R.id.text_collect_borrow_fee);
		btnDelete = (Button) findViewById(R.id.btn_coolect_book_delete);
	}

	private void initData() {
		getActionBar().hide();
		// The helper drives the progress bar, and its results come back through onApiReturn below.
		apihelper = new ApiHelper(this, this, progress);
		if (bookType != null) {
			textTitle.setText(bookType.getCatename());
		} else {
			textTitle.setText("最新添加的图书");
		}
		btnEdit.setImageResource(R.drawable.icon_edit);
		btnEdit.setVisibility(View.VISIBLE);
		layoutSearch.setVisibility(View.VISIBLE);
		layoutSelectAll.setVisibility(View.GONE);
		layoutEdit.setVisibility(View.GONE);
		radioBorrow.setChecked(true);
		// The label starts at "免费" to match the initial money value "0".
		textBorrowFee.setText(FEES[0]);

		adapter = new CollectBooksAdapter(this, this, this);
		adapter.SetIsAddCover(isAddCover);
		gridCollectBooks.setAdapter(adapter);
		// Only pull-down is allowed until a full page shows that there may be more.
		gridCollectBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestBooks();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnSelectBorrowFee.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		// The two radio buttons stay mutually exclusive; only "可借阅" allows a fee.
		radioBorrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioNotBorrow.setChecked(false);
					status = 1;
					btnSelectBorrowFee.setEnabled(true);
				}
			}
		});
		radioNotBorrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioBorrow.setChecked(false);
					status = 4;
					btnSelectBorrowFee.setEnabled(false);
				}
			}
		});
		gridCollectBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap does not open details, and positions outside tempList are
				// ignored.
				if (isEdit || position < 0 || position >= tempList.size()) {
					return;
				}
				Intent intent = new Intent(CollectBooksActivity.this, ShowBookDetailsActivity.class);
				intent.putExtra("bookList", (Serializable) tempList.get(position));
				startActivityForResult(intent, REQUEST_BOOK_DETAIL);
			}
		});
		gridCollectBooks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down replaces the list, so the old selection is cleared because it would
				// point at stale positions.
				pageNo = 1;
				doCancelAll();
				requestBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// If this page fails, onApiReturn decrements pageNo again so the next pull-up
				// retries the same page.
				pageNo++;
				requestBooks();
			}
		});
	}

	/**
	 * 分页查询：最新添加的图书用类型 2，分类图书用类型 1 加分类代码
	 */
	private void requestBooks() {
		// For a category with code "A1" that is not "lastestBook", the call sends typeId "A1" and
		// type "1". With "lastestBook", or with no category at all, it sends type "2", and typeId
		// is "" when there is no category.
		String typeId = bookType == null ? "" : bookType.getCatecode();
		String type = isLastest || bookType == null ? "2" : "1";
		try {
			// The empty fifth argument is the slot where MyListDetailActivity passes a shelf id.
			apihelper.queryBookList(typeId, AppUtility.getMyStudyMo().getLibid(), bookName,
					type, "", pageNo, pageSize);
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
			// The right button doubles as enter-edit and submit-edit.
			if (isEdit) {
				submitEdit();
			} else {
				setEdit(true);
			}
			break;
		case R.id.btn_search:
			// A new search restarts at page 1, and the trimmed keyword is reused for later pages.
			bookName = editSearch.getText().toString().trim();
			pageNo = 1;
			requestBooks();
			break;
		case R.id.all:
			if (isSelectAll) {
				doCancelAll();
			} else {
				doSelectAll();
			}
			// Redraws the grid so the checkmarks follow the cleared or filled selection
			// collections.
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_collect_borrow_fee:
			showFeeDialog();
			break;
		case R.id.btn_coolect_book_delete:
			askDelete();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in edit mode only leaves edit mode; a second Back closes the screen.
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
		// Without a change, the result stays at its default, so the caller can skip reloading.
		if (changed) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void setEdit(boolean edit) {
		isEdit = edit;
		adapter.setIsEdit(edit);
		// Selection is cleared both when entering and when leaving edit mode, so no stale checks
		// carry over.
		doCancelAll();
		layoutSearch.setVisibility(edit ? View.GONE : View.VISIBLE);
		layoutSelectAll.setVisibility(edit ? View.VISIBLE : View.GONE);
		layoutEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
		btnEdit.setImageResource(edit ? R.drawable.icon_success : R.drawable.icon_edit);
		adapter.notifyDataSetChanged();
	}

	private void doCancelAll() {
		// The four collections are a position-to-checked map, two lists of id strings and the book
		// objects, and they must be cleared together.
		adapter.getBooleanView().clear();
		adapter.getSelectData().clear();
		adapter.getBookidSelectList().clear();
		adapter.getBookSelectList().clear();
		btnAll.setText(R.string.selectAll);
		isSelectAll = false;
	}

	private void doSelectAll() {
		// Clearing first keeps a repeated select-all from adding each book twice.
		doCancelAll();
		if (CommonUtil.isNotEmpty(tempList)) {
			for (int i = 0; i < tempList.size(); i++) {
				BookList book = tempList.get(i);
				adapter.getBooleanView().put(i, true);
				// Both id lists receive getId() here.
				adapter.getSelectData().add(book.getId() + "");
				adapter.getBookidSelectList().add(book.getId() + "");
				adapter.getBookSelectList().add(book);
			}
		}
		btnAll.setText(R.string.cancelAll);
		isSelectAll = true;
	}

	/**
	 * 由 CollectBooksAdapter 在选择变化时调用：true 显示“全选”，false 显示“取消全选”。
	 */
	public void setBtnSelectAllText(boolean flag) {
		if (flag) {
			btnAll.setText(R.string.selectAll);
			isSelectAll = false;
		} else {
			btnAll.setText(R.string.cancelAll);
			isSelectAll = true;
		}
	}

	private void showFeeDialog() {
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle("借阅费用")
				.setItems(FEES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, tapping "10" sets money to "10", while tapping "免费" (index
						// 0) sets it to "0" but still shows "免费".
						money = which == 0 ? "0" : FEES[which];
						textBorrowFee.setText(FEES[which]);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 把选中图书的出借状态和费用提交
	 */
	private void submitEdit() {
		// A copy is taken so that setEdit clearing the adapter later cannot change the submitted
		// list.
		List<String> selected = new ArrayList<String>(adapter.getSelectData());
		// Confirming with nothing selected just leaves edit mode without a request.
		if (selected.isEmpty()) {
			setEdit(false);
			return;
		}
		try {
			// When status is 4, the fee is sent as "0" whatever was picked; with status 1 and "15"
			// chosen, it sends "1" and "15".
			apihelper.editBookFromLib(String.valueOf(status), status == 1 ? money : "0",
					selected, 1, 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void askDelete() {
		// The copy is made before the dialog, so the books that get removed are the ones counted
		// in its message.
		final List<String> selected = new ArrayList<String>(adapter.getSelectData());
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要删除的图书", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(R.string.app_name)
				.setMessage("是否确定删除选中的" + selected.size() + "本图书。")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// Here the first argument is the library id; MyListDetailActivity
							// passes a shelf id in the same place.
							apihelper.removeBookFromLib(AppUtility.getMyStudyMo().getLibid(), selected, 3);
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
	 * 给没有封面的图书选一张图片作封面
	 */
	@Override
	public void getPhoto() {
		try {
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// If no app can handle the pick, the start call throws, and the catch shows a toast
			// instead.
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or details screen changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_BOOK_DETAIL) {
			changed = true;
			pageNo = 1;
			requestBooks();
		} else if (requestCode == IMAGE_REQUEST_CODE) {
			// The adapter supplies the book that the cover is for; if that is missing, or the pick
			// returned no URI, nothing is sent.
			BookList book = adapter.getBookList();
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
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 166:
			// The refresh indicator is stopped on both success and failure.
			gridCollectBooks.onRefreshComplete();
			if (success == 1) {
				List<BookList> books = AppUtility.getBookLists().getBooks();
				// Page 1 replaces the list, and later pages are appended. For example, pages of 9
				// and then 4 give 13 books and only pull-down.
				if (pageNo == 1) {
					tempList.clear();
				}
				if (books != null) {
					tempList.addAll(books);
					if (books.size() == pageSize) {
						gridCollectBooks.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						gridCollectBooks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				adapter.setData(tempList);
				adapter.notifyDataSetChanged();
			} else {
				// This undoes the pull-up increment so that the failed page is requested again
				// next time, never dropping below 1.
				if (pageNo > 1) {
					pageNo--;
				}
				StringUtils.showMsg(this, R.string.book_list_error);
			}
			break;
		case 179:
		// Both batch-edit and delete results show the server message, and on success they leave
		// edit mode and reload from page 1.
		case 180:
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				changed = true;
				setEdit(false);
				pageNo = 1;
				requestBooks();
			}
			break;
		case 187:
			// An empty server message falls back to a fixed confirmation text.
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
