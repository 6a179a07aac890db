/*
 * Binds the books of one order to a grid. Each cell shows a cover loaded from the configured base
 * image URL plus the book's path, or, when no usable path exists, a text placeholder showing the
 * title. The order list adapter creates one instance per row and calls setData with that order's
 * items before attaching it. Tapping a title opens a popup under it with the full title, and a
 * status line appears for items whose status is not 1.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Sendbookorderitem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 送书上门订单中图书列表
 * 
 */
public class SendBookOrderBookAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null until setData; getCount then reports zero cells.
	 */
	private List<Sendbookorderitem> orderList;

	public SendBookOrderBookAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList == null ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<Sendbookorderitem> orderList) {
		this.orderList = orderList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Lookups run only for a newly inflated cell; recycled cells reuse the holder kept in
		// their tag.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.layout_send_book_order_book_item, parent, false);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView
					.findViewById(R.id.item_image_book);
			holder.textBookName = (TextView) convertView
					.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView
					.findViewById(R.id.item_text_book_auther);
			holder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);
			holder.textBookStatus = (TextView) convertView
					.findViewById(R.id.text_book_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String sImage = orderList.get(position).getPic();
		// Only a non-empty path beginning with a slash counts as a cover; a null, empty or
		// absolute URL value falls to the text placeholder.
		if (null != sImage && !sImage.equals("") && sImage.startsWith("/")) {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The result is the base URL followed directly by the path, e.g. base plus
			// /covers/a.jpg.
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			// The image loader fetches asynchronously into the view using options from the shared
			// helper.
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook,
					ImageLoadUtils.getOptions());
		} else {
			// Both branches set both visibilities, so a recycled cell never shows a previous cover
			// beside the placeholder.
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = orderList.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		}
		holder.textBookAuther.setText(orderList.get(position).getAuthor());
		holder.textBookName.setText(orderList.get(position).getTitle());

		int status = orderList.get(position).getStatus();
		// Status 1 hides the status line; any other value shows the item's move description.
		if (status == 1) {
			// 无状态
			holder.textBookStatus.setVisibility(View.GONE);
		} else {
			holder.textBookStatus.setVisibility(View.VISIBLE);
			holder.textBookStatus.setText(orderList.get(position)
					.getMoveDesc());
		}
		// Reattached on every bind so the click reads the title at this cell's current position.
		holder.textBookName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inflated with no parent because the view becomes the popup's content rather than
				// part of the grid.
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.layout_pop_window_send_book_name, null);
				TextView textBookName = (TextView) contentView
						.findViewById(R.id.text_book_name);
				textBookName.setText(orderList.get(position).getTitle());
				// A new focusable popup sized to its content is built on every tap and shown
				// directly below the tapped title.
				PopupWindow popMenu = new PopupWindow(contentView,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
				popMenu.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.popwindow_white));
				popMenu.showAsDropDown(v);
			}
		});
		return convertView;
	}

	/**
	 * Caches one cell's child views; stored in the cell's tag.
	 */
	class ViewHolder {
		ImageView imageBook;
		TextView textBookName;
		TextView textBookAuther;
		LinearLayout layoutShowNoImage; // 无图片时,显示标题
		TextView textCoverTitle; // 无图片书籍显示文字
		TextView textBookStatus; // 图书状态
	}
}
