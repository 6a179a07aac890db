/*
 * Shows recommended books as rows of cover, title and author, drawn from one of two lists: Book
 * items set by setbookData or SearchBook items set by setData. Whenever recbooks is non-null it is
 * used for the count, the items and every binding, and searchbooks is ignored. To go back to the
 * search results, the caller must pass null to setbookData. Neither setter refreshes the list.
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
import com.renlavan.sdll.mylib.data.SearchBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书友推荐列表视图适配器
 */
public class BookFriendRecommendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * These are two alternative sources, and recbooks takes precedence whenever it is non-null.
	 */
	private List<SearchBook> searchbooks;
	private List<Book> recbooks;

	public BookFriendRecommendAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<SearchBook> searchbooks) {
		this.searchbooks = searchbooks;
	}
	public void setbookData(List<Book> recbooks) {
		this.recbooks = recbooks;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// For example, with 5 search results and 3 recommended books the count is 3. With recbooks
		// null it is 5, and it is 0 when both lists are null.
		if(recbooks == null){
			return searchbooks == null ? 0 : searchbooks.size();
		}else {
			return recbooks == null ? 0 : recbooks.size();
		}
		 
	}
	
	@Override
	public Object getItem(int position) {
		if(recbooks == null){
			return searchbooks == null ? null : searchbooks.get(position);
		}else {
			return recbooks == null ? null : recbooks.get(position);
		}
		 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每个item
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_book_shelves_item,
					null);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each lookup picks its list with the same recbooks check as getCount, so the indices stay
		// in range. Both item types provide getBookjpgs, getTitle and getAuthor.
		String sImage = "";
		if(recbooks == null){
			sImage = searchbooks.get(position).getBookjpgs();
		}else {
			sImage = recbooks.get(position).getBookjpgs();
		}
		 

		// Only a non-empty path beginning with "/" is loaded, appended to the configured base
		// image URL. Otherwise the image view is hidden and the placeholder shows the title. Both
		// branches set both visibilities, so a recycled row does not keep the other state.
		if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook,
					ImageLoadUtils.getOptions());

		} else {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title ="";
			if(recbooks == null){
				title = searchbooks.get(position).getTitle();
			}else {
				title = recbooks.get(position).getTitle();
			}
			holder.textCoverTitle.setText(title);
		}

		// 设置名
		if(recbooks == null){
			holder.textBookName.setText(searchbooks.get(position).getTitle());
			// 设置作者名
			holder.textBookAuther.setText(searchbooks.get(position).getAuthor());
		}else {
			holder.textBookName.setText(recbooks.get(position).getTitle());
			// 设置作者名
			holder.textBookAuther.setText(recbooks.get(position).getAuthor());
		}
		 
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and kept as its tag.
	 */
	class ViewHolder {
		ImageView imageBook;
		LinearLayout layoutShowNoImage;
		TextView textBookName;
		TextView textBookAuther;
		TextView textCoverTitle;
	}
}
