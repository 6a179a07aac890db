package com.renlavan.sdll.mylib.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书房最近添加的图书: a grid cell per book with its cover and title. Covers are sized from the
 * activity's screen width, four to a row at 8:11; a book without a cover shows its title there.
 */
public class MyListLastAddBookAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BookList> bookLists;
	private int coverWidth;
	private int coverHeight;

	public MyListLastAddBookAdapter(Context context, Activity activity) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A quarter of the screen width, less the cell padding; height at 11:8.
		int padding = (int) (16 * metrics.density);
		coverWidth = metrics.widthPixels / 4 - padding;
		coverHeight = coverWidth * 11 / 8;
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
			convertView = inflater.inflate(R.layout.layout_my_list_last_add_books_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.imageBook.setLayoutParams(new LinearLayout.LayoutParams(coverWidth, coverHeight));
			holder.layoutShowNoImage.setLayoutParams(new LinearLayout.LayoutParams(coverWidth, coverHeight));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookList book = bookLists.get(position);
		holder.textBookName.setText(book.getTitle());
		// bookjpgs may hold a cover sent in for approval, filled in by the screen.
		String sImage = book.getBookjpgs();
		if (sImage == null || sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			holder.textCoverTitle.setText(book.getTitle());
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;// 封面
		LinearLayout layoutShowNoImage;// 无封面时显示
		TextView textCoverTitle;// 无封面时的书名
		TextView textBookName;// 书名
	}
}
