/*
 * Shows the bookshop books held in the shared pay-books store from AppUtility, and lets the reader
 * run a new ISBN lookup whose reply refills the same list. initData attaches the adapter and fills
 * it once from whatever the store holds when the screen opens. search sends the ISBN through
 * ApiHelper, and onApiReturn for handle 156 rereads the store into the local books list.
 * ResultAdapter and the item click both index that list. An empty list shows the store message
 * view in place of rows.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Pay4UBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 书店扫描结果: the bookshop books found for the last scanned or typed ISBN
 * (AppUtility.getPayBooks, handle 156). Another ISBN can be searched here; tapping a book opens
 * PrePayBookScanDetailsActivity ("data"), and the scanner button goes back to scanning.
 */
public class PrePayBookStoreScanResultActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private EditText editSearch;
	private ImageView btnSearch;
	private View btnScanner;
	private ListView listResult;
	private TextView textStoreMsg;
	private ProgressBar progress;

	private ApiHelper apiHelper;
	private ResultAdapter adapter;
	/**
	 * Local copy of the store's items. getCount, getView and the item click all index this list,
	 * so it is only changed through updateUI, which notifies the adapter afterwards.
	 */
	private List<Pay4UBook> books = new ArrayList<Pay4UBook>();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_pre_pay_bookstore_scan_result;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		editSearch = (EditText) findViewById(R.id.edit_search_pre_book);
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		btnScanner = findViewById(R.id.btn_menu_scanner);
		listResult = (ListView) findViewById(R.id.list_scan_result);
		textStoreMsg = (TextView) findViewById(R.id.text_store_msg);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("你选书我买单");
		apiHelper = new ApiHelper(this, this, progress);
		// The adapter must be attached before updateUI runs, because updateUI calls
		// notifyDataSetChanged on it.
		adapter = new ResultAdapter(this);
		listResult.setAdapter(adapter);
		updateUI();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnScanner.setOnClickListener(this);
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PrePayBookStoreScanResultActivity.this, PrePayBookScanDetailsActivity.class);
				// The cast means Pay4UBook must implement Serializable, or this line throws
				// ClassCastException when a row is tapped.
				intent.putExtra("data", (Serializable) books.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_search:
			search();
			break;
		case R.id.btn_menu_scanner: {
			// CLEAR_TOP removes any activities above an existing PrePayBookScanActivity in the
			// task and brings that scanner forward instead of stacking a new one. The finish()
			// below also drops this result screen.
			Intent intent = new Intent(this, PrePayBookScanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void search() {
		// Input is trimmed. Empty input sends no request and leaves the keyboard open.
		String isbn = editSearch.getText().toString().trim();
		if (isbn.length() == 0) {
			return;
		}
		KeyBoardUtils.hideKeyboard(this);
		try {
			// The reply arrives later in onApiReturn with handle 156; the list is not touched
			// here.
			apiHelper.queryPay4UBookByIsbn(isbn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateUI() {
		// clear followed by addAll replaces the rows rather than appending to them. When the store
		// holds no items, the message view becomes visible.
		books.clear();
		books.addAll(AppUtility.getPayBooks().getItems());
		adapter.notifyDataSetChanged();
		textStoreMsg.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		if (handle == 156) {
			// A failed lookup also empties the list.
			updateUI();
			// On failure the server's message is shown in a dialog whose OK button only closes it.
			if (success != 1) {
				new AlertDialog.Builder(this).setTitle("你选书，我买单").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
		}
	}

	/** The books found: cover, title, author, ISBN and the copies still to be had. */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ResultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row. A recycled row takes its holder
			// from the tag, so every field below must be set again for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_pre_pay_book_info_item, null);
				holder = new ViewHolder();
				holder.imageBook = (ImageView) convertView.findViewById(R.id.image_pre_pay_book_item);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pre_pay_book_name_item);
				holder.textAuther = (TextView) convertView.findViewById(R.id.text_pre_pay_book_auther_item);
				holder.textIsbn = (TextView) convertView.findViewById(R.id.text_pre_pay_book_sbn_item);
				holder.textRemain = (TextView) convertView.findViewById(R.id.text_pre_pay_book_borrow_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Pay4UBook book = books.get(position);
			String sImage = book.getBookjpgs();
			// Only a path starting with "/" is joined to the metadata base image URL, for example
			// base + "/covers/1.jpg". A null path or any other form shows no_img, so a recycled
			// row never keeps an old cover.
			if (sImage != null && sImage.startsWith("/")) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
				ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
			} else {
				holder.imageBook.setImageResource(R.drawable.no_img);
			}
			holder.textName.setText(book.getTitle());
			holder.textAuther.setText(book.getAuthor());
			holder.textIsbn.setText("ISBN：" + book.getIsbn());
			// As on the detail page: copies not yet bought or reserved, never below 0.
			int remain = book.getTotal() - book.getDone() - book.getReservenum();
			// Worked example: total 5, done 3, reserved 4 gives -2, which is shown as "可选 0 本".
			holder.textRemain.setText("可选 " + Math.max(remain, 0) + " 本");
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageBook;
		TextView textName;
		TextView textAuther;
		TextView textIsbn;
		TextView textRemain;
	}
}
