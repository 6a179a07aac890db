/*
 * Fills a list view with saved book lists, one row each with a name, a cover image, a description
 * and a button. The caller builds the adapter with a DeleteFavListener, hands the list over
 * through setData and refreshes the view. Each button click goes to that listener with the row's
 * item and position, and the adapter itself removes nothing.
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

public class BookListCollectionAdapter extends BaseAdapter {

	private List<MyStudyBookList> booklist;
	private LayoutInflater inflater;
	private Context context;

	private DeleteFavListener listener;

	public interface DeleteFavListener {
		void deleteFav(MyStudyBookList item, int position);
	}

	public BookListCollectionAdapter(Context context, DeleteFavListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list by reference and does not notify observers, so the caller calls
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<MyStudyBookList> booklist) {
		this.booklist = booklist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView, which reads
		// the list unchecked, is not reached.
		return booklist == null ? 0 : booklist.size();
	}

	@Override
	public Object getItem(int position) {
		return booklist == null ? null : booklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_booklist_collection_item, null);
			holder = new ViewHolder();
			holder.imageBookList = (ImageView) convertView.findViewById(R.id.image_fav_booklist_item);
			holder.textBookListName = (TextView) convertView.findViewById(R.id.text_fav_booklist_name_item);
			holder.btnFav = (ImageView) convertView.findViewById(R.id.btn_fav_booklist_item);
			holder.textdescription = (TextView) convertView.findViewById(R.id.text_fav_booklist_description_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textBookListName.setText(booklist.get(position).getShelfname());

		String sImage = booklist.get(position).getPic();
		// A null or empty picture name shows no_img, which also clears a cover left on a recycled
		// row. Otherwise the name is appended to the configured base image URL, so a base B and
		// the name "/x.jpg" give B/x.jpg.
		if (null != sImage && !sImage.equals("")) {
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBookList);
		} else {
			holder.imageBookList.setImageResource(R.drawable.no_img);
		}

		holder.textdescription.setText(booklist.get(position).getDescription());

		// The click listener is replaced on every bind, so a recycled row reports its current
		// position rather than the one it was built for.
		holder.btnFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.deleteFav(booklist.get(position), position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageBookList;
		TextView textBookListName;
		TextView textdescription;
		ImageView btnFav;
	}
}
