/*
 * Binds a list of books to rows. setData keeps the list as given, and getCount and getItem treat
 * null as empty. getView inflates the row layout once and caches its seven views in a ViewHolder
 * held as the tag. It then writes title, author, a status text looked up from the book's status
 * code and a fee line, and passes the cover to setCover. setCover either loads the cover from the
 * configured base image URL through the shared ImageLoader, or hides the image and shows the title
 * in a placeholder.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书房待出借图书: one row per book with its cover, title, author, lending state and fee.
 */
public class MyStudyBooksAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BookList> bookLists;

	public MyStudyBooksAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<BookList> bookLists) {
		this.bookLists = bookLists;
	}

	@Override
	public int getCount() {
		return bookLists == null ? 0 : bookLists.size();
	}

	@Override
	public Object getItem(int position) {
		return bookLists == null ? null : bookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_my_study_borrow_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			holder.textBorrowStatus = (TextView) convertView.findViewById(R.id.item_text_book_borrow_status);
			holder.textBorrowFee = (TextView) convertView.findViewById(R.id.item_text_borrow_status_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookList book = bookLists.get(position);
		holder.textBookName.setText(book.getTitle());
		holder.textBookAuther.setText(book.getAuthor());
		// HoldingStatus turns the book's status code into the text shown; the mapping is kept
		// there, not in this adapter.
		holder.textBorrowStatus.setText(HoldingStatus.getDisplayText(book.getStatus()));
		// A lending fee above zero is shown; otherwise lending is free.
		if (book.getMoney() > 0) {
			// The fee is appended as Java prints the number, so a fee of 3 gives 借阅费：￥3, while
			// zero or a negative fee shows 免费借阅.
			holder.textBorrowFee.setText("借阅费：￥" + book.getMoney());
		} else {
			holder.textBorrowFee.setText("免费借阅");
		}
		setCover(holder, book.getBookjpgs(), book.getTitle());
		return convertView;
	}

	/**
	 * Without a cover the title is shown in its place.
	 */
	private void setCover(ViewHolder holder, String sImage, String title) {
		if (sImage == null || sImage.equals("")) {
			// Both branches set the visibility of both views, because a reused row may arrive
			// still showing the other state from its previous book.
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			holder.textCoverTitle.setText(title);
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The cover file name is appended to the configured base image URL. Loading is
			// asynchronous, so the image appears after the row has been returned.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}
	}

	class ViewHolder {
		ImageView imageBook;// 封面
		LinearLayout layoutShowNoImage;// 无封面时显示
		TextView textCoverTitle;// 无封面时的书名
		TextView textBookName;// 书名
		TextView textBookAuther;// 作者
		TextView textBorrowStatus;// 出借状态
		TextView textBorrowFee;// 借阅费
	}
}
