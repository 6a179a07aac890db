/*
 * Adds scanned books to the user's study, built on top of the CaptureActivity scanner. On create
 * it hides the unused panels of the scanner layout, then checkStudy sends the user to login or
 * study setting first, and closes the screen if either is cancelled. Each decoded barcode is
 * trimmed and sent as an ISBN lookup. On handle 162, a match list opens a selection dialog, while
 * no match offers to record the ISBN as an unrecognized book; both paths end in addToStudy. Handle
 * 178 counts a successful addition, sets RESULT_OK and restarts the scanner, and the other
 * outcomes shown here also call initScanner so scanning can go on.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.data.MyGoodsBookMos;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.zxing.camera.CaptureActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 晒书：扫描图书的 ISBN，选出对应的图书加入我的书房；查不到的 ISBN 可记为待识别图书。
 * 加过书后以 RESULT_OK 返回，书房据此刷新。
 */
public class MyStudyScanActivity extends CaptureActivity implements View.OnClickListener {

	/**
	 * Request codes for login and study setting; onActivityResult handles both alike.
	 */
	private static final int REQUEST_LOGIN = 5;
	private static final int REQUEST_SETTING = 6;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textScanTitle;
	private Button btnCancel;
	private ApiHelper apiHelper;

	/** 本次扫描的 ISBN */
	private String isbn;
	/** 本次打开后加入书房的册数 */
	private int addedCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The scanner layout is set by CaptureActivity in super.onCreate.
		super.onCreate(savedInstanceState);
		initView();
		checkStudy();
	}

	private void initView() {
		getActionBar().hide();
		// Reuses the shared capture layout: the pre-pay and terminal views are hidden and the
		// return-book panel is shown.
		LinearLayout layoutPrePayBook = (LinearLayout) findViewById(R.id.layout_pre_pay_book);
		LinearLayout layoutPrePayBookButton = (LinearLayout) findViewById(R.id.layout_pre_pay_book_button);
		LinearLayout layoutReturnBook = (LinearLayout) findViewById(R.id.layout_pre_return_book);
		TextView textRight = (TextView) findViewById(R.id.text_select_image);
		TextView textTerminalResult = (TextView) findViewById(R.id.text_return_terminal_success);
		layoutPrePayBook.setVisibility(View.GONE);
		layoutPrePayBookButton.setVisibility(View.GONE);
		layoutReturnBook.setVisibility(View.VISIBLE);
		textRight.setVisibility(View.GONE);
		textTerminalResult.setVisibility(View.GONE);

		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textScanTitle = (TextView) findViewById(R.id.scan_title);
		btnCancel = (Button) findViewById(R.id.btn_return_cancel_scan);
		btnCancel.setVisibility(View.VISIBLE);
		textTitle.setText("晒书");
		textScanTitle.setText("扫描图书背面的ISBN条码，把书加入我的书房");
		// Replies to requests made through this helper are handled in onApiReturn below.
		apiHelper = new ApiHelper(this, this, findViewById(R.id.progressBar));

		btnBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * 需要登录，并且已经开通书房
	 */
	private void checkStudy() {
		// After login, onActivityResult runs checkStudy again, so the study check still follows.
		if (AppUtility.user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else if (StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())) {
			Toast.makeText(this, "请先设置您的书房", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, MyStudySettingActivity.class);
			startActivityForResult(intent, REQUEST_SETTING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_SETTING) {
			// RESULT_OK re-runs the checks, so login and then setting can chain; any other result
			// closes the scanner, because adding needs both.
			if (resultCode == RESULT_OK) {
				checkStudy();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
		case R.id.btn_return_cancel_scan:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A missing or empty decode shows a toast and restarts scanning without a request.
		if (rawResult == null || StringUtils.isEmpty(rawResult.getText())) {
			Toast.makeText(this, R.string.scan_error, Toast.LENGTH_SHORT).show();
			initScanner();
			return;
		}
		// Kept in a field because the dialogs read it after the lookup returns; the next decode
		// replaces it.
		isbn = rawResult.getText().trim();
		try {
			apiHelper.scanIsbnToMyStudy(isbn);
		} catch (JSONException e) {
			// Scanning is restarted so that a request that could not be built does not leave the
			// scanner stopped.
			e.printStackTrace();
			initScanner();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 162:
			List<MyGoodsBookMos> books = AppUtility.getMyStudyScanBookMos().getBooks();
			// A failure, a null list and an empty list all lead to the unrecognized prompt,
			// carrying the server message.
			if (success == 1 && books != null && books.size() > 0) {
				// A copy is passed so the dialog's positions stay tied to this list even if a
				// later lookup replaces the shared result.
				showSelectDialog(new ArrayList<MyGoodsBookMos>(books));
			} else {
				askUnrecognized(message);
			}
			break;
		case 178:
			if (success == 1) {
				// Only successes are counted; once one succeeds the result stays RESULT_OK, so the
				// caller refreshes even if later additions fail.
				addedCount++;
				setResult(RESULT_OK);
				textScanTitle.setText("已加入书房" + addedCount + "次，可继续扫描");
			}
			// The server message is preferred; without one, a fallback text is picked by the
			// success flag.
			Toast.makeText(this, StringUtils.isEmpty(message) ? (success == 1 ? "添加成功" : "添加失败") : message,
					Toast.LENGTH_SHORT).show();
			initScanner();
			break;
		default:
			break;
		}
	}

	/**
	 * 查不到书目时，可以把 ISBN 记为待识别图书，之后在“待识别图书”里补全信息
	 */
	private void askUnrecognized(String message) {
		new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle(StringUtils.isEmpty(message) ? "没有找到对应的图书信息" : message)
				.setMessage("ISBN：" + isbn + "\n是否作为待识别图书加入书房？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						List<String> isbnList = new ArrayList<String>();
						isbnList.add(isbn);
						// An unrecognized entry is sent as an ISBN with no book ids; the selection
						// path sends book ids and no ISBNs.
						addToStudy(new ArrayList<String>(), isbnList);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						initScanner();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * 一个 ISBN 可能对应多种书目，选出要加入书房的
	 */
	private void showSelectDialog(final List<MyGoodsBookMos> books) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_mystudy_scan_select_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.list_scan_result);
		TextView textIsbn = (TextView) view.findViewById(R.id.text_scan_book_isbn);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btnCancelDialog = (Button) view.findViewById(R.id.btn_cancel);
		textIsbn.setText("ISBN：" + isbn);
		final SelectAdapter selectAdapter = new SelectAdapter(books);
		// A single match is preselected.
		if (books.size() == 1) {
			// A single match is preselected so that confirm alone adds it.
			selectAdapter.selected.add(0);
		}
		listView.setAdapter(selectAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// selected is a Set, so remove(position) boxes the int and removes that value, not
				// an index; a false return means it was not selected, so one tap toggles.
				if (!selectAdapter.selected.remove(position)) {
					selectAdapter.selected.add(position);
				}
				selectAdapter.notifyDataSetChanged();
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.alertdialog)
				.setView(view).setCancelable(false).create();
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection keeps the dialog open.
				if (selectAdapter.selected.isEmpty()) {
					Toast.makeText(MyStudyScanActivity.this, "请选择要加入书房的图书", Toast.LENGTH_SHORT).show();
					return;
				}
				List<String> bookidList = new ArrayList<String>();
				// Walking the list by index sends the ids in display order, whatever order they
				// were tapped in.
				for (int i = 0; i < books.size(); i++) {
					if (selectAdapter.selected.contains(i)) {
						bookidList.add(String.valueOf(books.get(i).getBookid()));
					}
				}
				dialog.dismiss();
				addToStudy(bookidList, new ArrayList<String>());
			}
		});
		btnCancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				initScanner();
			}
		});
		dialog.show();
	}

	private void addToStudy(List<String> bookidList, List<String> isbnList) {
		try {
			// checkStudy has already sent the user to setting when no libid was known.
			apiHelper.recordToLibAddToList(AppUtility.getMyStudyMo().getLibid(), bookidList, isbnList);
		} catch (JSONException e) {
			e.printStackTrace();
			initScanner();
		}
	}

	/**
	 * 扫描结果选择列表
	 */
	private class SelectAdapter extends BaseAdapter {
		private final List<MyGoodsBookMos> books;
		/**
		 * Positions into books; the order of taps is not kept here.
		 */
		private final Set<Integer> selected = new HashSet<Integer>();

		SelectAdapter(List<MyGoodsBookMos> books) {
			this.books = books;
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyStudyScanActivity.this).inflate(
						R.layout.layout_scan_book_select_item, parent, false);
			}
			MyGoodsBookMos book = books.get(position);
			TextView textName = (TextView) convertView.findViewById(R.id.text_scan_book_name);
			TextView textAuthor = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			ImageView imageSelect = (ImageView) convertView.findViewById(R.id.item_image_select);
			textName.setText(book.getTitle());
			textAuthor.setText(book.getAuthor());
			// Setting visibility on every bind keeps a recycled row from showing the previous
			// row's mark.
			imageSelect.setVisibility(selected.contains(position) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are tied to this activity's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
