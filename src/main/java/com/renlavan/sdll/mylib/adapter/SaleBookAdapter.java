/*
 * Shows books for sale in a grid where every book starts selected and the user toggles books out
 * and back in. setData appends each book's item id to itemidLst and an order DTO built from its
 * JSON to ordLst. getView binds cover, title and author, and its click handler edits those lists
 * and records the toggle by position in selectRecord. No listener is notified on a toggle, so the
 * owner reads getItemidLst and getOrderLst when it needs the result. It reuses the return-books
 * row layout but binds no reserve hint or status icon.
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
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.renlavan.sdll.mylib.data.ReceiveBookOrderDTO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BorrowInfo> borrowInfoList;
	/**
	 * Maps a position to its toggle state: absent means untouched and included, true means
	 * excluded, and false means re-included after an exclusion.
	 */
	Map<Integer, Boolean> selectRecord=new HashMap<>();
	private ArrayList<String> itemidLst=new ArrayList<>();
	private ArrayList<ReceiveBookOrderDTO> ordLst=new ArrayList<>();
	public SaleBookAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list must be non-null because the loop iterates it directly. Entries are appended
	 * without first clearing the lists or selectRecord, so every book begins selected.
	 */
	public void setData(List<BorrowInfo> borrowInfoList) {
		this.borrowInfoList = borrowInfoList;
		for(BorrowInfo borrowInfo:borrowInfoList){
			itemidLst.add(borrowInfo.getItemid());
			ordLst.add(new ReceiveBookOrderDTO(borrowInfo.buildJSON()));
		}
	}

	@Override
	public int getCount() {
		return borrowInfoList == null ? 0 : borrowInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public ArrayList<String> getItemidLst() {
        return itemidLst;
    }

    /**
     * Returns the current list object; removing a book assigns a new filtered list to ordLst, so a
     * reference obtained earlier keeps the old contents.
     */
    public ArrayList<ReceiveBookOrderDTO> getOrderLst() {
        return ordLst;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is cached in each inflated row's tag, and the select mark is reset on every
		// bind because recycled rows carry the previous row's state.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.layout_return_books_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView
					.findViewById(R.id.item_image_book);
			holder.imageBookSelect = (ImageView) convertView
					.findViewById(R.id.item_image_book_select);
			holder.textBookName = (TextView) convertView
					.findViewById(R.id.item_text_book_name);
			holder.textBookAuther=(TextView)convertView
					.findViewById(R.id.item_text_book_auther);
			holder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);
			holder.layoutItemBook = (LinearLayout) convertView
					.findViewById(R.id.item_layout_book);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String sImage = borrowInfoList.get(position).getBookjpgs();
		// A cover path must be non-empty and start with '/' to be appended to the base image URL;
		// otherwise the title placeholder replaces the image.
		if (sImage == null || sImage.equals("") || !sImage.startsWith("/")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			// 获取标题
			String title = borrowInfoList.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		}else{
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s",
					sImage);
			Log.e("imgUrl",imgUrl);
			ImageLoader.getInstance().displayImage(
					imgUrl, holder.imageBook,
					ImageLoadUtils.getOptions());
		}
		holder.textBookName.setText(borrowInfoList.get(position).getTitle());
		holder.textBookAuther.setText(borrowInfoList.get(position).getAuthor());
		// A position stored as true hides the mark; null or false shows it.
		holder.imageBookSelect.setVisibility(Boolean.TRUE.equals(selectRecord.get(position)) ? View.GONE : View.VISIBLE);
		final ViewHolder finalHolder = holder;
		holder.layoutItemBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click on a position stores true and drops the book, the next stores
				// false and re-adds it, and later clicks keep alternating.
				Boolean isSelect = selectRecord.get(position);
				if(isSelect==null){
					selectRecord.put(position, true);
					finalHolder.imageBookSelect.setVisibility(View.GONE);
					if(itemidLst.contains(borrowInfoList.get(position).getItemid())){
						itemidLst.remove(borrowInfoList.get(position).getItemid());
					}
					ArrayList<ReceiveBookOrderDTO> tempList = new ArrayList<>();
					for(ReceiveBookOrderDTO reBookOrder : ordLst){
						if(!reBookOrder.getBookrecno().equals(borrowInfoList.get(position).getBookrecno())){
							tempList.add(reBookOrder);
						}
					}
					// Assigning a filtered copy instead of removing in place avoids modifying
					// ordLst while iterating it; every DTO with this book's bookrecno is dropped.
					ordLst = tempList;
				}else{
					if(isSelect){
						selectRecord.put(position, false);
						finalHolder.imageBookSelect.setVisibility(View.VISIBLE);
						itemidLst.add(borrowInfoList.get(position).getItemid());
						// Re-added books go to the end of both lists, so list order follows toggle
						// order rather than grid order.
						ordLst.add(new ReceiveBookOrderDTO(borrowInfoList.get(position).buildJSON()));
					}else{
						selectRecord.put(position, true);
						finalHolder.imageBookSelect.setVisibility(View.GONE);
						if(itemidLst.contains(borrowInfoList.get(position).getItemid())){
							itemidLst.remove(borrowInfoList.get(position).getItemid());
						}
						ArrayList<ReceiveBookOrderDTO> tempList = new ArrayList<>();
						for(ReceiveBookOrderDTO reBookOrder : ordLst){
							if(!reBookOrder.getBookrecno().equals(borrowInfoList.get(position).getBookrecno())){
								tempList.add(reBookOrder);
							}
						}
						ordLst = tempList;
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;
		ImageView imageBookSelect;
		TextView textBookName;
		LinearLayout layoutShowNoImage;
		TextView textCoverTitle;
		LinearLayout layoutItemBook;
		TextView textBookAuther;
	}
}
