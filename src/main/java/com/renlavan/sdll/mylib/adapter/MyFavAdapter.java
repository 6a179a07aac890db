/*
 * Binds a list of favourited books, held as PraiseView items, to a list widget. The host passes
 * the list to setData, and the widget then calls getCount and getView to build rows. getView
 * inflates a row only when there is no recycled view to reuse, and keeps the row's child views in
 * a ViewHolder stored as the view's tag. Each row shows a title, an author, a cover image or a
 * text-only cover, and a borrowed marker. Tapping a row's delete button passes that row's item and
 * position to the DeleteFavListener given at construction; this class removes nothing itself.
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
import com.renlavan.sdll.mylib.data.PraiseView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyFavAdapter extends BaseAdapter {

	private Context context;
	private List<PraiseView> recbooks;
	private LayoutInflater inflater;
	private DeleteFavListener listener;
	
	public MyFavAdapter(Context context, DeleteFavListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the caller's list reference as is and triggers no refresh, so the caller has to
	 * notify the widget after changing data.
	 */
	public void setData(List<PraiseView> recbooks) {
		this.recbooks = recbooks;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is only reached once a non-null list has been
		// set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_fav_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView)convertView.findViewById(R.id.image_fav_book_item);
			holder.textBookName = (TextView)convertView.findViewById(R.id.text_fav_book_name_item);
			holder.textBookAuther = (TextView)convertView.findViewById(R.id.text_fav_book_auther_item);
			holder.btnFav = (ImageView)convertView.findViewById(R.id.btn_fav_book_item);
			holder.layoutShowNoImage = (LinearLayout)convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView)convertView.findViewById(R.id.item_cover_title);
			holder.textBookHasBorrowed = (TextView)convertView.findViewById(R.id.text_fav_book_has_borrowed);
			
			convertView.setTag(holder);
		} else {
			// A recycled row keeps the visibility and text of its previous item, so every field
			// below is set again on each call.
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textBookName.setText(recbooks.get(position).getTitle());
		holder.textBookAuther.setText(recbooks.get(position).getAuthor());
		
		//图片
		String sImage = recbooks.get(position).getBookjpgs();
		// A null or empty cover path hides the image and shows the placeholder layout with the
		// title written on it; both visibilities are set in each branch because a recycled row may
		// be in the opposite state.
		if (sImage == null||sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = recbooks.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The URL is the configured base image URL with the cover path appended in place of
			// %s.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl()+"%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}
		
		// The borrowed marker shows for any borrow count of 1 or more and is hidden at 0.
		if (recbooks.get(position).getBorrowTimes() > 0) {
			holder.textBookHasBorrowed.setVisibility(View.VISIBLE);
		} else {
			holder.textBookHasBorrowed.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, replacing the recycled row's old one; it captures
		// this call's position, so the callback receives the item at that index when tapped.
		holder.btnFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.deleteFav(recbooks.get(position), position);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageBook;//图片
		TextView textBookName;//书名
		TextView textBookAuther;//作者
		ImageView btnFav;//删除
		LinearLayout layoutShowNoImage;//显示用的，background用来放没有图片时要显示的内容
		TextView textCoverTitle;//书名
		TextView textBookHasBorrowed;//本书已借过
	}
	
	public interface DeleteFavListener{
		public void deleteFav(PraiseView praise, int position);
	}

}
