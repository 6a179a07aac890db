/*
 * Lists the ISBNs that the server could not match to a book, and lets the user either fill in a
 * book record for one ISBN and submit it, or select several ISBNs and delete them. The screen
 * switches between a list state and an edit-form state, and a non-null editIsbn marks the form
 * state. Every request goes through ApiHelper, and the reply arrives in onApiReturn by handle
 * number, with its data read back from AppUtility. Submitting a record and querying the list both
 * reply with handle 170, so the submitting flag must be set or cleared before each call to tell
 * the two replies apart.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavan.mylib.alipay.Base64;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.UnIsbnAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.UnKnownISBN;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 待识别图书：扫描时查不到书目的 ISBN。点一条补全书目信息（可带封面）提交识别；
 * 删除状态下可选中若干条删除。
 */
public class UnrecoginzedIsbnActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Request code for the gallery picker; onActivityResult only accepts results that carry it.
	 */
	private static final int IMAGE_REQUEST_CODE = 8;

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnRight;
	private ProgressBar progress;
	private ListView listIsbn;
	private TextView textNoBook;
	private LinearLayout layoutSelectAll;
	private Button btnAll;
	private Button btnDelete;
	/** 书目信息表单 */
	private View layoutEdit;
	private TextView textIsbn;
	private EditText editName, editAuthor, editPublisher, editPublishTime, editPage,
			editPrice, editSize, editDis;
	private ImageView imageCover;
	private Button btnSave;

	private UnIsbnAdapter adapter;
	private ApiHelper apihelper;
	/**
	 * Backing list for the adapter, cleared and refilled on every list reply.
	 */
	private List<UnKnownISBN> isbnList = new ArrayList<UnKnownISBN>();

	/**
	 * Delete-selection mode: while it is on, row taps do not open the form and the select-all bar
	 * is shown.
	 */
	private boolean isDelete = false;
	/** 正在补全信息的 ISBN，列表状态时为 null */
	private String editIsbn;
	/** 提交书目信息和查询列表都回 170，用它区分 */
	private boolean submitting = false;
	/** Base64 编码的封面 */
	private String pic = "";

	@Override
	protected void init(Bundle savedInstanceState) {
		// Order matters: initData and setListener use the views that findView looks up.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_unrecognized_books;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnRight = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		listIsbn = (ListView) findViewById(R.id.list);
		textNoBook = (TextView) findViewById(R.id.text_show_no_book);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layout_selectall);
		btnAll = (Button) findViewById(R.id.all);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		layoutEdit = findViewById(R.id.layout_text_book_edit);
		textIsbn = (TextView) findViewById(R.id.edit_book_isbn);
		editName = (EditText) findViewById(R.id.edit_book_name);
		editAuthor = (EditText) findViewById(R.id.edit_book_auther);
		editPublisher = (EditText) findViewById(R.id.edit_book_publisher);
		editPublishTime = (EditText) findViewById(R.id.edit_book_publish_time);
		editPage = (EditText) findViewById(R.id.edit_book_page);
		editPrice = (EditText) findViewById(R.id.edit_book_price);
		editSize = (EditText) findViewById(R.id.edit_book_size);
		editDis = (EditText) findViewById(R.id.edit_book_dis);
		imageCover = (ImageView) findViewById(R.id.image_edit_book);
		btnSave = (Button) findViewById(R.id.btn_save);
	}

	private void initData() {
		getActionBar().hide();
		// This activity is passed both as context and as the receiver of onApiReturn callbacks;
		// the progress bar is handed over for ApiHelper to use.
		apihelper = new ApiHelper(this, this, progress);
		btnRight.setImageResource(R.drawable.icon_delete_normal);
		btnRight.setVisibility(View.VISIBLE);
		adapter = new UnIsbnAdapter(this);
		listIsbn.setAdapter(adapter);
		// Enter the list state first so editIsbn is null before the first 170 reply arrives.
		showList();
		requestIsbnList();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		imageCover.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		listIsbn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignore taps in delete mode, and taps on a row past the current data, for example
				// while the list is being refilled.
				if (isDelete || position >= isbnList.size()) {
					return;
				}
				showEdit(isbnList.get(position).getIsbn());
			}
		});
	}

	private void requestIsbnList() {
		// Without a logged-in user no query is sent, so the list stays empty and the empty-text
		// view is never updated.
		if (AppUtility.user == null) {
			return;
		}
		// Clear the flag so the coming 170 reply is read as list data, not as a submit result.
		submitting = false;
		apihelper.queryUnknowISBN();
	}

	private void showList() {
		// Clearing editIsbn is what back() and the 174 handler use to detect that the form is
		// closed.
		editIsbn = null;
		textTitle.setText("待识别图书");
		layoutEdit.setVisibility(View.GONE);
		listIsbn.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		// If delete mode was still on when the form opened, the select-all bar comes back with the
		// list.
		layoutSelectAll.setVisibility(isDelete ? View.VISIBLE : View.GONE);
	}

	/**
	 * 补全一个 ISBN 的书目信息；服务器有已填写的内容时先带出来
	 */
	private void showEdit(String isbn) {
		editIsbn = isbn;
		// Drop any cover picked for the previous ISBN so it is not submitted with this one.
		pic = "";
		textTitle.setText("完善图书信息");
		listIsbn.setVisibility(View.GONE);
		textNoBook.setVisibility(View.GONE);
		layoutSelectAll.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		layoutEdit.setVisibility(View.VISIBLE);
		textIsbn.setText(isbn);
		EditText[] edits = { editName, editAuthor, editPublisher, editPublishTime, editPage,
				editPrice, editSize, editDis };
		// Blank every field so values from the previous ISBN don't stay visible while the 174
		// reply is pending.
		for (EditText edit : edits) {
			edit.setText("");
		}
		imageCover.setImageResource(R.drawable.no_img);
		try {
			// The reply comes back as handle 174, and the form is filled only if it is still open.
			apihelper.queryEditIsbn(isbn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillEdit(Book book) {
		editName.setText(book.getTitle());
		editAuthor.setText(book.getAuthor());
		editPublisher.setText(book.getPublisher());
		editPublishTime.setText(book.getPubdate());
		editPage.setText(book.getPage());
		editPrice.setText(book.getPrice());
		editSize.setText(book.getBooksize());
		editDis.setText(book.getSummary());
		String sImage = book.getBookjpgb();
		if (!StringUtils.isEmpty(sImage)) {
			// The stored image name is appended to the configured base URL; for example, base
			// ".../img/" and name "a.jpg" give ".../img/a.jpg".
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, imageCover, ImageLoadUtils.getOptions());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		case R.id.btn_menu_right:
			setDelete(!isDelete);
			break;
		case R.id.all:
			// Toggles select-all. Turning it off also empties the selection list, while turning it
			// on leaves the list to the adapter.
			adapter.setDeleteAll(!adapter.getDeleteAll());
			if (!adapter.getDeleteAll()) {
				adapter.getDeleteList().clear();
			}
			btnAll.setText(adapter.getDeleteAll() ? R.string.cancelAll : R.string.selectAll);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete:
			askDelete();
			break;
		case R.id.image_edit_book:
			try {
				// The catch covers devices with no app that handles ACTION_PICK for images.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			} catch (Exception e) {
				Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_save:
			submitBook();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 表单状态先回到列表，删除状态先退出删除
	 */
	private void back() {
		// Back closes the innermost state first: form, then delete mode, then the activity itself.
		if (editIsbn != null) {
			showList();
		} else if (isDelete) {
			setDelete(false);
		} else {
			finish();
		}
	}

	private void setDelete(boolean delete) {
		isDelete = delete;
		adapter.setDelete(delete);
		// Entering or leaving delete mode always starts from an empty selection with select-all
		// off.
		adapter.setDeleteAll(false);
		adapter.getDeleteList().clear();
		btnAll.setText(R.string.selectAll);
		layoutSelectAll.setVisibility(delete ? View.VISIBLE : View.GONE);
		btnRight.setImageResource(delete ? R.drawable.icon_success : R.drawable.icon_delete_normal);
		adapter.notifyDataSetChanged();
	}

	private void askDelete() {
		// Copied so that the IDs sent after confirming are the ones counted in the dialog, even if
		// the adapter's list changes meanwhile.
		final List<String> selected = new ArrayList<String>(adapter.getDeleteList());
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要删除的ISBN", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(R.string.app_name)
				.setMessage("确定删除选中的" + selected.size() + "条待识别图书吗？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							apihelper.removeUnrecoginzedIsbn(selected);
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

	private void submitBook() {
		String name = editName.getText().toString().trim();
		String author = editAuthor.getText().toString().trim();
		// Only title and author are required; the other fields are sent even when they are empty.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入书名", Toast.LENGTH_SHORT).show();
			editName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(author)) {
			Toast.makeText(this, "请输入作者", Toast.LENGTH_SHORT).show();
			editAuthor.requestFocus();
			return;
		}
		// Set before the request so the 170 reply is read as the submit result. It is reset if
		// building the request fails, so the next list reply is not misread.
		submitting = true;
		try {
			apihelper.requestUnrecoginzedBook(name, author,
					editPublisher.getText().toString().trim(),
					editPublishTime.getText().toString().trim(), editIsbn,
					editPage.getText().toString().trim(),
					editPrice.getText().toString().trim(),
					editSize.getText().toString().trim(), pic,
					editDis.getText().toString().trim());
		} catch (JSONException e) {
			submitting = false;
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the current cover and pic unchanged.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = ImageUtils.getAbsoluteImagePath(this, uri);
			// If compression returns null, the previous pic is kept.
			byte[] photoByte = ImageUtils.compressBitmapToBytes(path);
			if (photoByte != null) {
				// This Base64 text is sent as the cover by submitBook.
				pic = Base64.encode(photoByte);
				imageCover.setImageBitmap(BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length));
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 170:
			// A submit reply: the flag is cleared here so later 170 replies are treated as list
			// data.
			if (submitting) {
				submitting = false;
				if (success == 1) {
					Toast.makeText(this, "已提交，等待识别", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the caller that the pending list changed. The screen then
					// returns to the list and queries it again.
					setResult(RESULT_OK);
					showList();
					requestIsbnList();
				} else {
					// On failure the form stays open with the user's input intact so they can
					// resubmit.
					Toast.makeText(this, "提交没有成功，请重新提交", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The list is always replaced; a failed query leaves it empty.
				isbnList.clear();
				if (success == 1 && AppUtility.getUnKnownISBNs().getBooks() != null) {
					isbnList.addAll(AppUtility.getUnKnownISBNs().getBooks());
				}
				// The empty-text view is shown only in the list state, so a reply that arrives
				// while the form is open keeps it hidden.
				textNoBook.setVisibility(isbnList.isEmpty() && editIsbn == null ? View.VISIBLE : View.GONE);
				adapter.setData(isbnList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 174:
			// The editIsbn check drops a late reply that arrives after the user has left the form.
			if (success == 1 && editIsbn != null && AppUtility.getEditIsbnInfo().getBook() != null) {
				fillEdit(AppUtility.getEditIsbnInfo().getBook());
			}
			break;
		case 175:
			// On a failed delete nothing is shown, and delete mode and the selection stay as they
			// were.
			if (success == 1) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				setDelete(false);
				requestIsbnList();
			}
			break;
		default:
			break;
		}
	}
}
