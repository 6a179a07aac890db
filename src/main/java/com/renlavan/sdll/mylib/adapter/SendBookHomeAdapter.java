/*
 * Backs the list of books waiting for home delivery. setData stores BorrowInfo entries. getView
 * reuses or inflates a row, then fills the title, author, labelled loan and due dates and the
 * cover, and binds the cancel button. The cancel click goes to the CancelListener given at
 * construction, with the book's item id. Any refresh after cancelling is up to the caller, through
 * setData and the adapter's notify calls.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 送书上门的图书: one row per borrowed book waiting for home delivery, with its cover, title,
 * author, dates and a cancel button. The CancelListener is given the item id to cancel; the
 * adapter does not change the list itself.
 */
public class SendBookHomeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BorrowInfo> recbooks;
	/**
	 * Must be non-null, because the cancel click calls it directly.
	 */
	private CancelListener listener;

	public SendBookHomeAdapter(Context context, CancelListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<BorrowInfo> recbooks) {
		this.recbooks = recbooks;
	}

	@Override
	public int getCount() {
		// Zero rows while no list is set.
		return recbooks == null ? 0 : recbooks.size();
	}

	@Override
	public Object getItem(int position) {
		return recbooks == null ? null : recbooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated once per new row; all eight views are cached in the holder.
			convertView = inflater.inflate(R.layout.layout_send_book_home, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			holder.textBorrowDate = (TextView) convertView.findViewById(R.id.text_borrow_date);
			holder.textReturnDate = (TextView) convertView.findViewById(R.id.text_return_date);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel_book);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BorrowInfo book = recbooks.get(position);
		holder.textBookName.setText(book.getTitle());
		holder.textBookAuther.setText(book.getAuthor());
		// nullToEmpty keeps a missing date from printing as "null", so a null loan date shows just
		// "借阅日期：".
		holder.textBorrowDate.setText("借阅日期：" + nullToEmpty(book.getLoandate()));
		holder.textReturnDate.setText("应还日期：" + nullToEmpty(book.getReturndate()));

		String sImage = book.getBookjpgs();
		// Both visibilities are set in each branch because a recycled row may carry the other
		// state. Without a path, the title fills the placeholder in place of a cover.
		if (sImage == null || sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			holder.textCoverTitle.setText(book.getTitle());
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The path is appended to the configured base image URL and loaded by ImageLoader.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}

		// Rebound on every bind so a recycled button cancels the book shown now.
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelBook(book.getItemid());
			}
		});
		return convertView;
	}

	/**
	 * Used for the date lines, where string concatenation would otherwise print "null".
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	class ViewHolder {
		ImageView imageBook;// 封面
		LinearLayout layoutShowNoImage;// 无封面时显示
		TextView textCoverTitle;// 无封面时的书名
		TextView textBookName;// 书名
		TextView textBookAuther;// 作者
		TextView textBorrowDate;// 借阅日期
		TextView textReturnDate;// 应还日期
		Button btnCancel;// 取消送书上门
	}

	/**
	 * Told the item id of the book whose home delivery should be cancelled.
	 */
	public interface CancelListener {
		public void onCancelBook(String itemid);
	}
}
