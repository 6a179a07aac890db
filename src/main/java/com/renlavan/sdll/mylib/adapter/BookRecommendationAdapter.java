/*
 * Lists recommended books. Each row shows a cover image, or a placeholder panel printed with the
 * title when there is no usable image path, next to the title, author and summary. Data arrives
 * through setData, and getView builds rows with ViewHolder lookups cached in the view's tag.
 * Covers load through the shared ImageLoader with options from ImageLoadUtils.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookRecommendationAdapter extends BaseAdapter {

	private List<Book> recbooks;
	private LayoutInflater inflater;
	private Context context;

	public BookRecommendationAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<Book> recbooks) {
		this.recbooks = recbooks;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_book_recommendation_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			holder.textBookIntro = (TextView) convertView.findViewById(R.id.item_text_book_intro);

			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String sImage = recbooks.get(position).getBookjpgs();
		// Only a non-empty path starting with "/" counts as an image, so a value such as
		// "cover.jpg" gets the placeholder. Both branches set both visibilities because a recycled
		// row may carry the opposite state.
		if (null != sImage && !sImage.equals("") && sImage.startsWith("/")) {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			// The path is appended to the configured base image URL, so a base B and "/p/1.jpg"
			// give B/p/1.jpg. The URL is also written to the error log on every bind.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
		} else {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = recbooks.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		}
		// These fields are set in both branches, so a placeholder row shows the title twice, once
		// on the panel and once here.
		holder.textBookName.setText(recbooks.get(position).getTitle());
		holder.textBookAuther.setText(recbooks.get(position).getAuthor());
		holder.textBookIntro.setText(recbooks.get(position).getSummary());
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;
		TextView textBookName;
		TextView textBookAuther;
		TextView textBookIntro;

		LinearLayout layoutShowNoImage;
		TextView textCoverTitle;
	}
}
