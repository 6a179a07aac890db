/*
 * Renders current loans in a flat list, one row per BorrowInfo, and passes button and row taps to
 * a BorrowListener supplied by the caller. setData only swaps the list reference. getView fills a
 * holder-cached row: loan and due dates are reformatted through DateUtils, and optional sections
 * are shown or hidden by empty-string checks. The cover is loaded by ImageLoader from the base
 * image URL plus a relative path, or replaced by a title placeholder. Status text, button label,
 * visibility and action all come from the record. Because rows are recycled, each branch sets
 * visibility both ways, so a reused row carries no state from the item it showed before.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CurrentBorrowAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Used without a null check inside the click handlers, so it must be set by the time a row or
	 * button is tapped.
	 */
	private BorrowListener listener;
	private List<BorrowInfo> recbooks;
	private String btnLabel = "";

	public static class ViewHolder {
		public ImageView imageBook;
		public LinearLayout layoutBorrowHeader;
		public LinearLayout layoutBorrowBody;
		public TextView textBookName;
		public TextView textBookAuther;
		public TextView textBarcode;
		public TextView textBorrowDate;
		public TextView textBorrowExpireDate;
		public TextView textMsg;
		public TextView textCancelNotification;
		public Button btnOpereateBook;
		public LinearLayout layoutPreReturn;
		public LinearLayout layoutBorrow;// 借阅记录
		public LinearLayout layoutShowNoImage;
		public TextView textCoverTitle;
		public TextView textStatusDesc;
		public LinearLayout layoutMsg;
		public TextView textPreReturn;
		public TextView textPreReturnTime;
	}

	public CurrentBorrowAdapter(Context context, BorrowListener listener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public int getCount() {
		return recbooks==null?0:recbooks.size();
	}

	public Object getItem(int position) {
		return recbooks==null?null:recbooks.get(position);
	}
	
	/**
	 * Keeps the caller's list reference; no copy is made and observers are not notified here.
	 */
	public void setData(List<BorrowInfo> list){
		this.recbooks=list;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout_current_borrow_item, parent, false);
			viewHolder.layoutBorrow = (LinearLayout) convertView
					.findViewById(R.id.layout_borrow);
			viewHolder.imageBook = (ImageView) convertView
					.findViewById(R.id.image_book);
			viewHolder.textBookName = (TextView) convertView
					.findViewById(R.id.text_book_name);
			viewHolder.textBookAuther = (TextView) convertView
					.findViewById(R.id.text_book_auther);
			viewHolder.btnOpereateBook = (Button) convertView
					.findViewById(R.id.btn_opereate_book);
			viewHolder.layoutMsg = (LinearLayout) convertView
					.findViewById(R.id.layout_alert_msg);
			viewHolder.textMsg = (TextView) convertView
					.findViewById(R.id.text_alert_msg);
			viewHolder.layoutBorrowHeader = (LinearLayout) convertView
					.findViewById(R.id.layout_borrow_header);
			viewHolder.layoutBorrowBody = (LinearLayout) convertView
					.findViewById(R.id.layout_borrow_body);
			viewHolder.textBorrowDate = (TextView) convertView
					.findViewById(R.id.text_borrow_date);
			viewHolder.textBorrowExpireDate = (TextView) convertView
					.findViewById(R.id.text_borrow_expire_date_msg);
			viewHolder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			viewHolder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);
			viewHolder.textCancelNotification = (TextView) convertView
					.findViewById(R.id.text_cancel_notification);
			viewHolder.layoutPreReturn = (LinearLayout) convertView
					.findViewById(R.id.layout_preReturn);
			viewHolder.textPreReturn = (TextView) convertView
					.findViewById(R.id.text_preReturn);
			viewHolder.textPreReturnTime = (TextView) convertView
					.findViewById(R.id.text_preReturn_time);
			viewHolder.textStatusDesc = (TextView) convertView
					.findViewById(R.id.text_statusDesc);
			viewHolder.textBarcode = (TextView) convertView
					.findViewById(R.id.text_book_barcode);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A tap disables the button, and this re-enables it each time the row is bound; without
		// it, a recycled row would show a disabled button for a different record.
		viewHolder.btnOpereateBook.setEnabled(true);
		String borrowDate = DateUtils.changDateFormat(recbooks.get(position)
				.getLoandate());
		String borrowExpireDate = DateUtils.changDateFormat(recbooks.get(
				position).getReturndate());
		viewHolder.textBorrowExpireDate.setText("到期时间:" + borrowExpireDate);
		viewHolder.textBookName.setText(recbooks.get(position).getTitle());
		viewHolder.textBookAuther.setText(recbooks.get(position).getAuthor());
		viewHolder.textBarcode.setText(recbooks.get(position).getBarcode());

		// Both branches set visibility because the row may be reused from an item with the
		// opposite state; the pre-return block below follows the same rule.
		if (StringUtils.isEmpty(recbooks.get(position).getStatusDesc())) {
			viewHolder.textStatusDesc.setVisibility(View.GONE);
		} else {
			viewHolder.textStatusDesc.setVisibility(View.VISIBLE);
			viewHolder.textStatusDesc.setText(recbooks.get(position)
					.getStatusDesc());
		}
		if (StringUtils.isEmpty(recbooks.get(position).getPreReturnMsg())) {
			viewHolder.layoutPreReturn.setVisibility(View.GONE);
		} else {
			viewHolder.layoutPreReturn.setVisibility(View.VISIBLE);
			viewHolder.textPreReturn.setText(recbooks.get(position)
					.getPreReturnMsg());
			viewHolder.textPreReturnTime.setText(recbooks.get(position)
					.getPreReturnTime());
		}

		String sImage = recbooks.get(position).getBookjpgs();
		// Only a non-empty path beginning with "/" is loaded. Null, "" or "img/a.jpg" fall to the
		// placeholder, which shows the book title instead.
		if (sImage == null || sImage.equals("") || !sImage.startsWith("/")) {
			viewHolder.imageBook.setVisibility(View.GONE);
			viewHolder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = recbooks.get(position).getTitle();
			viewHolder.textCoverTitle.setText(title);
		} else {
			viewHolder.imageBook.setVisibility(View.VISIBLE);
			viewHolder.layoutShowNoImage.setVisibility(View.GONE);
			// The format string is the base URL with "%s" appended, so a base B and a path
			// "/a.jpg" give B followed directly by "/a.jpg".
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl()
					+ "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl,
					viewHolder.imageBook, ImageLoadUtils.getOptions());
		}

		BorrowInfo borrowInfo = recbooks.get(position);
		// The status colour and background are reset on every bind, so every row shows the same
		// status style whatever it held before.
		viewHolder.textMsg.setTextColor(context.getResources().getColor(R.color.white));
		viewHolder.layoutMsg
				.setBackgroundResource(R.drawable.bg_round_20_color_14c972);
		String statusText = borrowInfo.getStatusText();
		viewHolder.textMsg.setText(statusText);
		String btnLabel = borrowInfo.getBtnLabel();
		viewHolder.btnOpereateBook.setText(btnLabel);
		int hideBtn = borrowInfo.getHideBtn();
		// Only the value 1 hides the button; 0 or any other value shows it. The due-date check
		// below works the same way.
		if (hideBtn == 1) {
			viewHolder.btnOpereateBook.setVisibility(View.GONE);
		} else {
			viewHolder.btnOpereateBook.setVisibility(View.VISIBLE);
		}
		int hideReturnDate = borrowInfo.getHideReturnDate();
		if (hideReturnDate == 1) {
			viewHolder.textBorrowExpireDate.setVisibility(View.GONE);
		} else {
			viewHolder.textBorrowExpireDate.setVisibility(View.VISIBLE);
		}
		String borrowDateLabel = borrowInfo.getBorrowDateLabel();
		// The label comes from the record and the date from DateUtils, joined by a colon.
		viewHolder.textBorrowDate.setText(borrowDateLabel + ":" + borrowDate);
		String borrowDesc = borrowInfo.getBorrowDesc();
		if (StringUtils.isEmpty(borrowDesc)) {
			viewHolder.textCancelNotification.setVisibility(View.GONE);
		} else {
			viewHolder.textCancelNotification.setVisibility(View.VISIBLE);
			viewHolder.textCancelNotification.setText(borrowDesc);
		}

		// The action is copied into a final local at bind time. A new click listener replaces the
		// old one on every bind, so the handler always uses the action of the item currently
		// bound.
		final int btnAction = borrowInfo.getBtnAction();
		viewHolder.btnOpereateBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling blocks repeated taps until getView binds this row again.
				v.setEnabled(false);
				// Actions 1, 2 and 3 all go to onCancelBook, and 4 goes to onRenew. Any other
				// value only leaves the button disabled.
				switch (btnAction) {
				case 1:
				case 2:
				case 3:
					// The record is looked up by position when tapped, so it is whatever the list
					// holds at that index at that moment.
					listener.onCancelBook(recbooks.get(position));
					break;
				case 4:// 续借
					listener.onRenew(recbooks.get(position));
					break;
				}
			}
		});
		viewHolder.layoutBorrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only book type 1 forwards a tap on the row; other types ignore it.
				if (borrowInfo.getBooktype() == 1) {
					listener.onClickBookImg(recbooks.get(position));
				}
			}
		});
		return convertView;

	}

	/**
	 * Implemented by the hosting screen. getView invokes onCancelBook, onRenew and onClickBookImg,
	 * each with the record at the tapped row.
	 */
	public interface BorrowListener {
		void onCancelBook(BorrowInfo entity);

		void onRenew(BorrowInfo entity);

		void onClickBookImg(BorrowInfo entity);

		void onreturnBook(BorrowInfo entity);
	}
}
