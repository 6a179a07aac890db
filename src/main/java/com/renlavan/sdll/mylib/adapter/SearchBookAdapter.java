/*
 * Backs the local search-result list. setData stores the books, and getView reuses or inflates a
 * layout_search_item row. It fills the title, author and a publisher line, hides the library-name
 * field, and loads or resets the cover. The row layout is shared with SearchGlobalBookAdapter,
 * which shows that library field; here it is hidden on every bind.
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
import com.renlavan.sdll.mylib.data.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 检索结果 (本馆): one row per book with its cover, title, author and publisher.
 */
public class SearchBookAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Book> books;

	public SearchBookAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<Book> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		// Zero rows while no list is set.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books == null ? null : books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated once per new row; the holder in the tag carries its five views across
			// recycling.
			convertView = inflater.inflate(R.layout.layout_search_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_search_book);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_search_book_name);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_search_book_auther);
			holder.textBookPublisher = (TextView) convertView.findViewById(R.id.text_book_publisher);
			holder.textLibName = (TextView) convertView.findViewById(R.id.item_text_libname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Book book = books.get(position);
		holder.textBookName.setText(book.getTitle());
		holder.textBookAuther.setText(book.getAuthor());
		// A null publisher counts as empty, and the date is appended after a space only when
		// present. trim removes the lone leading space when only the date exists. For example,
		// publisher null with date "2010" gives "2010", and "X社" with "" gives "X社".
		String publisher = book.getPublisher() == null ? "" : book.getPublisher();
		if (book.getPubdate() != null && !book.getPubdate().equals("")) {
			publisher = publisher + " " + book.getPubdate();
		}
		holder.textBookPublisher.setText(publisher.trim());
		// The shared row has a library field that this list does not fill, so it is hidden each
		// time.
		holder.textLibName.setVisibility(View.GONE);
		String sImage = book.getBookjpgs();
		// A recycled row would keep the previous cover, so an empty path resets to no_img.
		if (sImage != null && !sImage.equals("")) {
			// The path is appended to the configured base image URL, and ImageLoader loads the
			// result into the view.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		} else {
			holder.imageBook.setImageResource(R.drawable.no_img);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;// 封面
		TextView textBookName;// 书名
		TextView textBookAuther;// 作者
		TextView textBookPublisher;// 出版社与出版日期
		TextView textLibName;// 馆藏图书馆
	}
}
