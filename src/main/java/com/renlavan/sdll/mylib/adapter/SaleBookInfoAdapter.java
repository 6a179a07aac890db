/*
 * Lists the books of one sale order. setData stores the items, and getView reuses or inflates a
 * row, then hands its four views to the static bindItem. bindItem holds all the rendering: the
 * cover URL, the title, the two-decimal price and the count. SaleBookOrderManagerAdapter calls it
 * as well, so books look the same in both lists.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SaleBookCartItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.RoundingMode;
import java.util.List;

/**
 * 购书订单的图书: one row per book of an order with its cover, title, price and number bought.
 */
public class SaleBookInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SaleBookCartItem> items;

	public SaleBookInfoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<SaleBookCartItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Zero rows until items are set.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four views are looked up once per inflated row and cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_sale_book_info_item, null);
			holder = new ViewHolder();
			holder.imageCover = (ImageView) convertView.findViewById(R.id.item_image_cover);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textSalePrice = (TextView) convertView.findViewById(R.id.item_text_book_saleprice);
			holder.textBuyNum = (TextView) convertView.findViewById(R.id.item_text_book_buyNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rendering is handed to the shared method so this list and the order manager's child rows
		// stay in step.
		bindItem(context, items.get(position), holder.imageCover, holder.textBookName,
				holder.textSalePrice, holder.textBuyNum);
		return convertView;
	}

	/**
	 * Fills the views of one ordered book. A cover path must start with "/"; otherwise no_img is
	 * shown. Also used by the order manager's book rows.
	 */
	static void bindItem(Context context, SaleBookCartItem item, ImageView imageCover,
			TextView textBookName, TextView textSalePrice, TextView textBuyNum) {
		String sImage = item.getImageCover();
		// A null or empty path, or one not starting with "/", shows no_img, which also clears a
		// cover left by a recycled row. For example, "/c/1.jpg" is loaded as the base image URL
		// followed by "/c/1.jpg", while "c/1.jpg" gets no_img.
		if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, imageCover);
		} else {
			imageCover.setImageResource(R.drawable.no_img);
		}
		textBookName.setText(item.getTitle());
		// The price is rounded half-up to two places, so 12.345 shows as "￥12.35" and 8 as
		// "￥8.00". A null price blanks the text so a recycled row does not keep the old price.
		if (item.getSalePrice() != null) {
			textSalePrice.setText("￥" + item.getSalePrice().setScale(2, RoundingMode.HALF_UP));
		} else {
			textSalePrice.setText("");
		}
		// The count is printed as is after "x", so 3 shows as "x3".
		textBuyNum.setText("x" + item.getBuyNum());
	}

	class ViewHolder {
		ImageView imageCover;// 封面
		TextView textBookName;// 书名
		TextView textSalePrice;// 售价
		TextView textBuyNum;// 数量
	}
}
