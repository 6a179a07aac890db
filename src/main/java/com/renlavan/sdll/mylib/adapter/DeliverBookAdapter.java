/*
 * Shows pending delivery requests, one row per Deliver, with cover or title placeholder, title,
 * author, borrower, time and points. The confirm and refuse taps go to a DeliverListener given at
 * construction. setData replaces the public deliverList reference. getView recycles rows through a
 * holder kept in the tag and rebinds every field and both click listeners on each call. The
 * suffixes "借" and "积分" are appended to the borrower and points text.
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
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Deliver;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DeliverBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public, so other code can read or replace the list directly; getCount and getView read it
	 * afresh on each call.
	 */
	public List<Deliver> deliverList;
	/**
	 * Called without a null check from both button handlers, so it must be non-null when a button
	 * is tapped.
	 */
	private DeliverListener deliverListener;

	public DeliverBookAdapter(Context context,DeliverListener deliverListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.deliverListener=deliverListener;
	}

	public void setData(List<Deliver> records2) {
		this.deliverList = records2;
	}

	public int getCount() {
		return deliverList == null ? 0 : deliverList.size();
	}

	public Object getItem(int position) {
		return deliverList == null ? null : deliverList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_deliver_book, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView
					.findViewById(R.id.item_image_book);
			holder.textBookName = (TextView) convertView
					.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView
					.findViewById(R.id.item_text_book_auther);
			holder.textBookBorrowName = (TextView) convertView
					.findViewById(R.id.item_text_book_borrow_name);
			holder.textBookBorrowTime = (TextView) convertView
					.findViewById(R.id.item_text_book_borrow_time);
			holder.textBookBorrowIntegral = (TextView) convertView
					.findViewById(R.id.item_text_book_borrow_integral);
			holder.buttonConfirmDeliver = (Button) convertView
					.findViewById(R.id.item_button_confirm_deliver);
			holder.buttonRefuseDeliver = (Button) convertView
					.findViewById(R.id.item_button_refuse_deliver);
			holder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any non-empty path is loaded, whether or not it begins with "/"; null or "" shows the
		// title placeholder. Each branch sets both visibilities so a recycled row keeps neither
		// state.
		String sImage = deliverList.get(position).getBookjpgs();
		if (sImage == null || sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = deliverList.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// Joined as the base URL directly followed by the path, since "%s" is appended to the
			// base before formatting.
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl,
					holder.imageBook, ImageLoadUtils.getOptions());
		}
		holder.textBookName.setText(deliverList.get(position).getTitle());
		holder.textBookAuther.setText(deliverList.get(position).getAuthor());
		// String concatenation appends "借" to the borrower's display name; a null name would show
		// as "null借".
		holder.textBookBorrowName.setText(deliverList.get(position).getUdisplay()+"借");
		holder.textBookBorrowTime.setText( deliverList.get(position).getRegTime());
		// The points value is concatenated with "积分", so 20 shows as "20积分"; concatenation also
		// keeps setText from taking a number as a resource id.
		holder.textBookBorrowIntegral.setText(deliverList.get(position).getIntegral()+"积分");
		
		// Both listeners are replaced on every bind and fetch the record by position at tap time,
		// so a recycled row acts on the item it currently shows.
		holder.buttonConfirmDeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliverListener.confirmDeliver(deliverList.get(position));
			}
		});
		
		holder.buttonRefuseDeliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliverListener.refuseDeliver(deliverList.get(position));
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views in the tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView textBookName;
		TextView textBookAuther;
		TextView textBookBorrowName;
		TextView textBookBorrowTime;
		TextView textBookBorrowIntegral;
		Button buttonConfirmDeliver;
		Button buttonRefuseDeliver;
		ImageView imageBook;
		LinearLayout layoutShowNoImage;
		TextView textCoverTitle;
	}

	/**
	 * Implemented by the hosting screen; each method receives the Deliver at the tapped row.
	 */
	public interface DeliverListener {
		void confirmDeliver(Deliver deliver);

		void refuseDeliver(Deliver deliver);
	}

}
