/*
 * Lists cart items, each row showing cover, title, two-decimal sale price and quantity, with a
 * delete button; setData swaps the list reference and getCount follows it.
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
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SaleBookCartItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.RoundingMode;
import java.util.List;

public class DeleteSaleBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<SaleBookCartItem> cartItemLst;

	public DeleteSaleBookAdapter(Context context) {
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * Keeps the given reference; null makes getCount zero.
	 */
	public void setData(List<SaleBookCartItem> cartItemLst) {
		this.cartItemLst = cartItemLst;
	}

	public int getCount() {
		return cartItemLst == null ? 0 : cartItemLst.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_delete_sale_book_item, null);
			holder = new ViewHolder();
			holder.imageCover=(ImageView) convertView
					.findViewById(R.id.item_image_cover);
			holder.textBookName = (TextView) convertView
					.findViewById(R.id.item_text_book_name);
			holder.textSalePrice=(TextView) convertView
					.findViewById(R.id.item_text_book_saleprice);
			holder.textBuyNum=(TextView) convertView
					.findViewById(R.id.item_text_book_buyNum);
			holder.btnDelete=(Button) convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Indexed without a null check, so getView relies on being called only for positions below
		// getCount.
		SaleBookCartItem cartItem=cartItemLst.get(position);
		
		// The cover is loaded only for a non-empty path beginning with "/", as the base URL plus
		// that path. Otherwise the no_img drawable is set, which also replaces any image left on a
		// recycled row.
		String sImage = cartItem.getImageCover();
		if (sImage != null && !sImage.equals("")
				&& sImage.startsWith("/")) {
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl,
					holder.imageCover, ImageLoadUtils.getOptions());
		}else{
			holder.imageCover.setImageResource(R.drawable.no_img);
		}
		holder.textBookName.setText(cartItem.getTitle());
		// Rounds HALF_UP to two decimals before display: 12.345 shows as ￥12.35 and 5 as ￥5.00.
		holder.textSalePrice.setText("￥"+cartItem.getSalePrice().setScale(2,RoundingMode.HALF_UP));
		// Appending "" turns the quantity into text; an int passed straight to setText would be
		// read as a string resource id.
		holder.textBuyNum.setText(cartItem.getBuyNum()+"");
		
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageCover;
		TextView textBookName;
		TextView textSalePrice;
		TextView textBuyNum;
		Button btnDelete;
	}

}
