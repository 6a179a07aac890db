/*
 * Shows a grid of borrowed books for return and lets the user toggle each book out of, or back
 * into, a pending return set. setData stores the list, and initData fills two parallel outputs:
 * itemidLst with item ids and ordLst with order DTOs built from each book's JSON. Every book goes
 * in except state-10 books while sendByOnce is true. getView binds cover, title, author and status
 * for each row, and its click handler removes or re-adds that row's book in both lists, recording
 * the choice by position in selectRecord. Every change is reported through the optional
 * SelectListener, which then reads getItemidLst and getOrderLst.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.renlavan.sdll.mylib.data.ReceiveBookOrderDTO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnBooksAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BorrowInfo> borrowInfoList;
	/**
	 * Per-position toggle state: absent means never clicked and the book is included, true means
	 * the user excluded it, and false means it was excluded and then re-included. initData clears
	 * it.
	 */
	Map<Integer, Boolean> selectRecord = new HashMap<>();
	private ArrayList<String> itemidLst = new ArrayList<>();
	private SelectListener selectListener = null;
	private MyGridView gridView;
	private ArrayList<ReceiveBookOrderDTO> ordLst = new ArrayList<>();
	/**
	 * When true, state-10 books are left out of both lists and drawn as not selectable;
	 * setSendByOnce changes it and rebuilds the lists.
	 */
	private boolean sendByOnce = true;
	public ReturnBooksAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The listener receives select() after every row toggle and every setSendByOnce call.
	 */
	public ReturnBooksAdapter(Context context, SelectListener selectListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selectListener = selectListener;
		this.gridView = gridView;
	}

	/**
	 * Replaces the source list and rebuilds the selection from scratch, so any earlier toggles are
	 * discarded.
	 */
	public void setData(List<BorrowInfo> borrowInfoList) {
		this.borrowInfoList = borrowInfoList;
		initData();
	}

	/**
	 * Clears all three selection structures before refilling them, so repeated calls do not
	 * duplicate entries; a null or empty list leaves them empty.
	 */
	private void initData(){
		itemidLst.clear();
		selectRecord.clear();
		ordLst.clear();
		if(borrowInfoList!=null&&borrowInfoList.size()>0){
			for(BorrowInfo borrowInfo:borrowInfoList){
				// 状态10为预约
				if(borrowInfo.getState()!=10||(borrowInfo.getState()==10&&!sendByOnce)){
					itemidLst.add(borrowInfo.getItemid());
					ordLst.add(new ReceiveBookOrderDTO(borrowInfo.buildJSON()));
				}
			}
		}
	}

	public boolean isSendByOnce() {
		return sendByOnce;
	}

	/**
	 * Rebuilds the selection under the new rule and then notifies the listener; per-row toggles
	 * made before this are lost because initData clears selectRecord.
	 */
	public void setSendByOnce(boolean sendByOnce) {
		this.sendByOnce = sendByOnce;
		initData();
		if(selectListener!=null){
			selectListener.select();
		}
	}

	@Override
	public int getCount() {
		// Counts every book, including state-10 books that are left out of the selection.
		return borrowInfoList == null ? 0 : borrowInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound directly from borrowInfoList by position, so no item object is returned
		// here.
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
     * Returns the current list object. A toggle that drops a book assigns a new list to ordLst, so
     * a reference taken earlier will not show that removal.
     */
    public ArrayList<ReceiveBookOrderDTO> getOrderLst() {
        return ordLst;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the ViewHolder stored as the view's tag, so every visibility
		// below is set in both branches to overwrite state left by the previous row.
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
			holder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);
			holder.layoutItemBook = (LinearLayout) convertView
					.findViewById(R.id.item_layout_book);
			holder.imageBookStatus=(ImageView) convertView
                .findViewById(R.id.item_book_status);
			holder.textReserveHint = (TextView) convertView.findViewById(R.id.text_reserve_hint);
			holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//显示作者
		holder.textBookAuther.setText(borrowInfoList.get(position).getAuthor());
		//显示封面
		String sImage = borrowInfoList.get(position).getBookjpgs();
		// A cover path is used only when it is non-empty and starts with '/', because it is
		// appended to the configured base image URL; otherwise the title placeholder is shown.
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
		//是否为预约
		if(borrowInfoList.get(position).getState()==10) {
			holder.imageBookStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.book_reserve));
			holder.imageBookStatus.setVisibility(View.VISIBLE);
		}else{
			holder.imageBookStatus.setVisibility(View.GONE);
		}
		// State-10 rows under sendByOnce show the hint and lose both the select mark and the
		// enabled state. Other rows show the mark unless selectRecord holds true for this
		// position.
		if(borrowInfoList.get(position).getState()==10&&sendByOnce){
			holder.textReserveHint.setVisibility(View.VISIBLE);
			holder.imageBookSelect.setVisibility(View.GONE);
			holder.layoutItemBook.setEnabled(false);
		}else{
			holder.textReserveHint.setVisibility(View.GONE);
			holder.imageBookSelect.setVisibility(Boolean.TRUE.equals(selectRecord.get(position)) ? View.GONE : View.VISIBLE);
			holder.layoutItemBook.setEnabled(true);
		}
		final ViewHolder finalHolder = holder;
		holder.layoutItemBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle trace for one position: the first click stores true, hides the mark and
				// drops the book; the next stores false, shows the mark and appends the book again
				// at the end of both lists; the third drops it again.
				Boolean isSelect = selectRecord.get(position);
				if(isSelect==null){
					selectRecord.put(position, true);
					finalHolder.imageBookSelect.setVisibility(View.GONE);
					if(itemidLst.contains(borrowInfoList.get(position).getItemid())){
						// remove(Object) deletes only the first matching item id.
						itemidLst.remove(borrowInfoList.get(position).getItemid());
					}
					ArrayList<ReceiveBookOrderDTO> tempList = new ArrayList<>();
					for(ReceiveBookOrderDTO reBookOrder : ordLst){
						// DTOs are matched by bookrecno, so every DTO sharing this book's record
						// number is dropped. Building a filtered copy avoids modifying ordLst
						// while iterating over it.
						if(!reBookOrder.getBookrecno().equals(borrowInfoList.get(position).getBookrecno())){
							tempList.add(reBookOrder);
						}
					}
					ordLst = tempList;
				}else{
					if(isSelect){
						selectRecord.put(position, false);
						finalHolder.imageBookSelect.setVisibility(View.VISIBLE);
						itemidLst.add(borrowInfoList.get(position).getItemid());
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
				if(selectListener!=null){
					selectListener.select();
				}
			}
		});
		// Shows the full title in a focusable popup anchored below the title view.
		holder.textBookName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 图书名完整显示popWindow
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.layout_pop_window_send_book_name, null);
				TextView textBookName = (TextView) contentView
						.findViewById(R.id.text_book_name);
				textBookName.setText(borrowInfoList.get(position).getTitle());
				PopupWindow popMenu = new PopupWindow(contentView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				popMenu.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.popwindow_white));
				popMenu.showAsDropDown(v);				
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;
		ImageView imageBookStatus;
		ImageView imageBookSelect;
		TextView textBookName;
		TextView textReserveHint;
		LinearLayout layoutShowNoImage;
		TextView textCoverTitle;
		LinearLayout layoutItemBook;
		TextView textBookAuther;
	}
	
	/**
	 * Called with no arguments, so the implementer reads the new state from getItemidLst and
	 * getOrderLst.
	 */
	public interface SelectListener{
		void select();
	}

}
