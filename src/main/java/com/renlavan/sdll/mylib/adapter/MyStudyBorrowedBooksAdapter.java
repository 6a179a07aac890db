/*
 * Backs a ListView of lent books. setData stores the list, and the BaseAdapter count and item
 * calls read it. getView inflates or reuses a row, fills its texts and cover, and attaches a click
 * handler that opens the details screen. The cover is either loaded from the image base URL plus
 * the book's small image path or replaced by a block showing the title, so the visibility of both
 * views is set on every bind. toBookList turns the lent book into the JSON-backed BookList that
 * the details screen receives as the "bookList" extra.
 */
package com.renlavan.sdll.mylib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BorrowBook;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 书房已出借图书: one row per lent book with its cover, title, author and state. Tapping a row
 * opens the book in ShowBookDetailsActivity from the given activity, with request code 12 like
 * the other study lists, so the activity refreshes when the book was changed.
 */
public class MyStudyBorrowedBooksAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as an Activity because startActivityForResult needs one, so the result comes back to
	 * this screen.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private List<BorrowBook> borrowBooks;

	public MyStudyBorrowedBooksAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<BorrowBook> borrowBooks) {
		this.borrowBooks = borrowBooks;
	}

	@Override
	public int getCount() {
		// Zero rows while no list has been set, so the list view does not ask getView for any row
		// before setData.
		return borrowBooks == null ? 0 : borrowBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return borrowBooks == null ? null : borrowBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so the same book gets a different id once the list is reordered
		// or shortened.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once. The holder stored as the
		// tag spares those findViewById calls when the row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_my_study_borrowed_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			holder.textBorrowStatus = (TextView) convertView.findViewById(R.id.item_text_book_borrow_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the same list that getCount measured, so it is in range as long as
		// the list has not changed since the count.
		final BorrowBook book = borrowBooks.get(position);
		holder.textBookName.setText(book.getTitle());
		holder.textBookAuther.setText(book.getAuthor());
		// The raw status value is not shown directly; HoldingStatus.getDisplayText supplies the
		// row's text for it.
		holder.textBorrowStatus.setText(HoldingStatus.getDisplayText(book.getStatus()));

		String sImage = book.getBookjpgs();
		// Both visibilities are set in each branch because a recycled row may still be in the
		// other state from its previous book. For example, bookjpgs "" hides the image and shows
		// the placeholder with the title.
		if (sImage == null || sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			holder.textCoverTitle.setText(book.getTitle());
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The base URL is concatenated first, so the path fills the single %s: base B and path
			// "/a.jpg" give B followed by "/a.jpg".
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}

		// The listener is replaced on every bind so a recycled row opens the book it shows now.
		// book is final so the anonymous class can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBookDetailsActivity.class);
				intent.putExtra("bookList", toBookList(book));
				activity.startActivityForResult(intent, 12);
			}
		});
		return convertView;
	}

	/**
	 * The details screen takes a BookList, so one is built from the lent book's fields.
	 */
	private BookList toBookList(BorrowBook book) {
		// Each lent-book field is put under a lower-case key, and the finished object is handed to
		// the BookList constructor.
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", book.getId());
			jo.put("bookid", book.getBookid());
			jo.put("libid", book.getLibid());
			jo.put("title", book.getTitle());
			jo.put("author", book.getAuthor());
			jo.put("isbn", book.getIsbn());
			jo.put("status", book.getStatus());
			jo.put("bookjpgs", book.getBookjpgs());
			jo.put("bookjpgb", book.getBookjpgb());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new BookList(jo);
	}

	/**
	 * Caches the row's child views so a recycled row is refilled without looking them up again.
	 */
	class ViewHolder {
		ImageView imageBook;// 封面
		LinearLayout layoutShowNoImage;// 无封面时显示
		TextView textCoverTitle;// 无封面时的书名
		TextView textBookName;// 书名
		TextView textBookAuther;// 作者
		TextView textBorrowStatus;// 出借状态
	}
}
