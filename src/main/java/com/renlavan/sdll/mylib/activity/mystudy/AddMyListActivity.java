/*
 * Creates a new book list or edits an existing one on the same screen. With a "bookList" extra,
 * initData fills the name, description and cover from it and loads up to 100 of its books into the
 * grid; without the extra the fields start empty. The name and description come from a dialog, and
 * the cover comes from the gallery as Base64. The done button sends all of them in one
 * addEditBookList request. shelfname, desc and pic are the state shared by the dialog,
 * onActivityResult and save.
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renlavan.sdll.mylib.adapter.MyListBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 新建书单，或以 "bookList" 传入已有书单时修改它：书单名称、简介和封面，修改时下方显示书单里的图书。
 * 保存成功后以 RESULT_OK 返回，修改时带回 "shelfname" 和 "desc"。
 */
public class AddMyListActivity extends MyActivity implements View.OnClickListener {

	private static final int IMAGE_REQUEST_CODE = 8;

	private ImageView btnBack;
	private TextView textTitle;
	private ImageView btnDone;
	private ProgressBar progress;
	private LinearLayout btnAddImage;
	private ImageView imageBookList;
	private LinearLayout btnAddName;
	private TextView textBookListName;
	private GridView gridBooks;
	private MyListBooksAdapter adapter;
	private ApiHelper apihelper;

	/** 修改时的书单，新建时为 null */
	private MyStudyBookList bookList;
	/**
	 * These start as empty strings rather than null, so the dialog and save can use them directly.
	 * Edit mode overwrites them in initData.
	 */
	private String shelfname = "";
	private String desc = "";
	/** Base64 编码的封面，没选封面时为空 */
	private String pic = "";
	private List<BookList> tempList = new ArrayList<BookList>();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		if (getIntent().hasExtra("bookList")) {
			bookList = (MyStudyBookList) getIntent().getSerializableExtra("bookList");
		}
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_add_my_book_list;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnDone = (ImageView) findViewById(R.id.btn_menu_right);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		btnAddImage = (LinearLayout) findViewById(R.id.btn_add_my_book_list_image);
		imageBookList = (ImageView) findViewById(R.id.image_add_my_book_list);
		btnAddName = (LinearLayout) findViewById(R.id.btn_add_my_book_list_name);
		textBookListName = (TextView) findViewById(R.id.text_add_book_list_name);
		gridBooks = (GridView) findViewById(R.id.grid_add_my_book_list);
	}

	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);
		btnDone.setImageResource(R.drawable.icon_success);
		btnDone.setVisibility(View.VISIBLE);
		adapter = new MyListBooksAdapter(this, this);
		// Books can only be added to a list that exists, which MyListDetailActivity does.
		adapter.setAddBook(false);
		gridBooks.setAdapter(adapter);
		if (bookList == null) {
			textTitle.setText("添加我的书单");
		} else {
			textTitle.setText("修改书单");
			// A null name or description becomes an empty string. For example, a list with no
			// description opens the dialog with an empty description field.
			shelfname = bookList.getShelfname() == null ? "" : bookList.getShelfname();
			desc = bookList.getDescription() == null ? "" : bookList.getDescription();
			textBookListName.setText(shelfname);
			// A picture is loaded only when the name is non-empty; otherwise the layout's default
			// image stays.
			String sImage = bookList.getPic();
			if (!StringUtils.isEmpty(sImage)) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
				ImageLoader.getInstance().displayImage(imgUrl, imageBookList, ImageLoadUtils.getOptions());
			}
			requestBooks();
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnAddImage.setOnClickListener(this);
		btnAddName.setOnClickListener(this);
	}

	/**
	 * 书单里的图书（修改时）
	 */
	private void requestBooks() {
		try {
			// One page of up to 100 books is requested, filtered by the user's own study libid and
			// this list's shelf id.
			apihelper.queryBookList("", AppUtility.getMyStudyMo().getLibid(), "", "3",
					String.valueOf(bookList.getShelfid()), 1, 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_menu_right:
			save();
			break;
		case R.id.btn_add_my_book_list_image:
			// No app may handle ACTION_PICK, in which case starting it throws; the user then gets
			// a toast instead.
			try {
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			} catch (Exception e) {
				Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_add_my_book_list_name:
			showNameDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 输入书单名称和简介
	 */
	private void showNameDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = getResources().getDimensionPixelSize(R.dimen.margin_10);
		layout.setPadding(pad, pad, pad, pad);
		final EditText editName = new EditText(this);
		editName.setHint("书单名称");
		editName.setSingleLine(true);
		// The dialog is prefilled with the current values, so they are kept unless the user
		// changes them.
		editName.setText(shelfname);
		final EditText editDesc = new EditText(this);
		editDesc.setHint("书单简介");
		editDesc.setText(desc);
		layout.addView(editName);
		layout.addView(editDesc);
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle("书单名称")
				.setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both values are trimmed. A name of only spaces becomes empty, and save
						// will ask for it again.
						shelfname = editName.getText().toString().trim();
						desc = editDesc.getText().toString().trim();
						textBookListName.setText(shelfname);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void save() {
		// An empty name blocks saving and reopens the dialog. The description and cover may be
		// empty.
		if (TextUtils.isEmpty(shelfname)) {
			Toast.makeText(this, "请输入书单名称", Toast.LENGTH_SHORT).show();
			showNameDialog();
			return;
		}
		// A new list sends an empty shelfid; an edit sends the existing id.
		String shelfid = bookList == null ? "" : String.valueOf(bookList.getShelfid());
		try {
			// pic is empty unless a new cover was picked, so an edit without a new picture sends
			// an empty cover.
			apihelper.addEditBookList(shelfid, AppUtility.getMyStudyMo().getLibid(),
					shelfname, pic, desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, leaves pic and the preview unchanged.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = ImageUtils.getAbsoluteImagePath(this, uri);
			// The same compressed bytes are both encoded for upload and decoded for the preview,
			// so what is shown matches what is sent.
			byte[] photoByte = ImageUtils.compressBitmapToBytes(path);
			if (photoByte != null) {
				// If compression returns null, pic keeps its previous value and the preview does
				// not change.
				pic = Base64.encode(photoByte);
				imageBookList.setImageBitmap(BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length));
			}
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 166:
			// The list is replaced rather than appended, because only one page of up to 100 books
			// is fetched.
			if (success == 1 && AppUtility.getBookLists().getBooks() != null) {
				tempList.clear();
				tempList.addAll(AppUtility.getBookLists().getBooks());
				adapter.setData(tempList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 173:
			// The server's message is shown on both success and failure. Only success sets the
			// result and closes the screen.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				Intent intent = new Intent();
				intent.putExtra("shelfname", shelfname);
				intent.putExtra("desc", desc);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
