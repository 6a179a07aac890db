/*
 * Binds a list of book lists to rows. setData stores the list, and getCount and getItem read it
 * with null counting as empty. getView inflates the row layout once, caches its four views in a
 * ViewHolder kept as the view's tag, then on each bind fills name, count and description and
 * either loads the picture or resets it. The picture comes from the configured base image URL
 * through the shared ImageLoader.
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
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书友的书单: each row shows a book list's picture, name, book count and description.
 */
public class FriendsBookListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MyStudyBookList> bookLists;

	public FriendsBookListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<MyStudyBookList> bookLists) {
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
		// A new row has its views looked up once; reused rows get the holder back from the tag,
		// which avoids a findViewById on every scroll.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_friends_book_list_item, null);
			holder = new ViewHolder();
			holder.imageBookList = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.textName = (TextView) convertView.findViewById(R.id.item_text_my_books_name);
			holder.textNumber = (TextView) convertView.findViewById(R.id.item_text_my_books_number);
			holder.textDis = (TextView) convertView.findViewById(R.id.item_book_list_dis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyStudyBookList bookList = bookLists.get(position);
		holder.textName.setText(bookList.getShelfname());
		// The count is wrapped in 共…本, so a shelfnum of 12 shows as 共12本.
		holder.textNumber.setText("共" + bookList.getShelfnum() + "本");
		holder.textDis.setText(bookList.getDescription());

		String sImage = bookList.getPic();
		// A recycled row would keep the previous picture, so an empty pic resets to no_img.
		if (sImage != null && !sImage.equals("")) {
			// The pic value is appended to the configured base image URL, so a pic of "a.jpg"
			// yields the base URL followed by "a.jpg". The loader fetches it asynchronously into
			// the row's image view.
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBookList);
		} else {
			holder.imageBookList.setImageResource(R.drawable.no_img);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageBookList;// 书单图片
		TextView textName;// 书单名
		TextView textNumber;// 图书数量
		TextView textDis;// 描述
	}
}
