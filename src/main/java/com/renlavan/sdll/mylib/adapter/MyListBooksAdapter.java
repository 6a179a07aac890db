/*
 * Shows the books of one book list as cover tiles, optionally followed by an "add book" tile, with
 * an edit mode where tapping a cover toggles its selection. There are two constructors: one for
 * AddMyListActivity, and one for MyListDetailActivity that also takes the list and a
 * GetPhotoListener. Whichever activity field is non-null decides where the add-book screen returns
 * and whether the select-all button text is updated. getView caches each item row by position in
 * rootView and prefers that cached view over the recycled one. Selection state lives in
 * booleanView and three parallel lists, which the host reads through the getters.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.AddBooksToListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.AddMyListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyListBooksAdapter extends BaseAdapter {

	private Context context;
	private List<BookList> bookLists;
	private LayoutInflater inflater;
	/**
	 * The holder is a field that is reassigned on every item-row bind; the add tile uses a local
	 * holder instead.
	 */
	ViewHolder holder = null;
	LinearLayout.LayoutParams lp1;
	LinearLayout.LayoutParams lp2;
	RelativeLayout.LayoutParams imagelp1;
	LinearLayout.LayoutParams autherTextlp3;
	private boolean isAddBook = false;
	private boolean isEdit = false;
	/**
	 * The three selection lists run in parallel: getId strings, getBookid strings, and the
	 * BookList items themselves. Only EditListener adds to or removes from them.
	 */
	private List<String> recordSelectList;
	private List<String> bookidSelectList;
	private List<BookList> bookSelectList;
	private MyListDetailActivity myListDetailActivity;
	private AddMyListActivity addMyListActivity;
	private MyStudyBookList bookList;
	
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	/**
	 * Entries are only ever put, never removed, so each position keeps the first view built for
	 * it; its contents are still rebound on every getView call.
	 */
	private Map<Integer, View> rootView = new HashMap<Integer, View>();
	/**
	 * Maps a position to its selected flag. A missing entry means never tapped, and false means
	 * deselected after a tap.
	 */
	private Map<Integer, Boolean> booleanView = new HashMap<Integer, Boolean>();
	private GetPhotoListener getPhotoListener;
	private BookList booklist;
	private boolean isAddCover = false;
	
	/**
	 * Each cover is a quarter of the screen width, with height at an 11:8 ratio. For example,
	 * width 1080 gives 270 by 2970/8 = 371. The add tile here is 40 px taller than a cover.
	 */
	public MyListBooksAdapter(Context context, AddMyListActivity addMyListActivity) {
		this.context = context;
		this.addMyListActivity = addMyListActivity;
		this.inflater = LayoutInflater.from(context);
		recordSelectList = new ArrayList<String>();
		bookidSelectList = new ArrayList<String>();
		bookSelectList = new ArrayList<BookList>();
		//根据屏幕信息计算出图书封面的显示大小
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int imageW = width/4;
		int imageH = imageW*11/8;
		
		lp1 = new LinearLayout.LayoutParams(imageW, imageH);
		lp2 = new LinearLayout.LayoutParams(imageW, imageH+40);
		imagelp1 = new RelativeLayout.LayoutParams(imageW, imageH);
		autherTextlp3 = new LinearLayout.LayoutParams(imageW, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * This constructor matches the earlier one, except that the add tile is exactly one cover
	 * high. It is the only constructor that sets getPhotoListener and bookList.
	 */
	public MyListBooksAdapter(Context context, MyListDetailActivity myListDetailActivity, MyStudyBookList bookList, GetPhotoListener getPhotoListener) {
		this.context = context;
		this.myListDetailActivity = myListDetailActivity;
		this.bookList = bookList;
		this.getPhotoListener = getPhotoListener;
		this.inflater = LayoutInflater.from(context);
		recordSelectList = new ArrayList<String>();
		bookidSelectList = new ArrayList<String>();
		bookSelectList = new ArrayList<BookList>();
		//根据屏幕信息计算出图书封面的显示大小
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int imageW = width/4;
		int imageH = imageW*11/8;
		lp1 = new LinearLayout.LayoutParams(imageW, imageH);
		imagelp1 = new RelativeLayout.LayoutParams(imageW, imageH);
		lp2 = new LinearLayout.LayoutParams(imageW, imageH);
		autherTextlp3 = new LinearLayout.LayoutParams(imageW, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Despite the parameter name, this toggles the trailing add tile, which changes getCount by
	 * one.
	 */
	public void setAddBook(boolean isEdit) {
		this.isAddBook = isEdit;
	}
	
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public void setData(List<BookList> bookLists) {
		this.bookLists = bookLists;
	}
	
	/**
	 * Returns the live list of selected getId strings, not a copy.
	 */
	public List<String> getSelectData() {
		return recordSelectList;
	}
	
	public Map<Integer, Boolean> getBooleanView() {
		return booleanView;
	}
	
	//获取当前点击的bookList
	public BookList getBookList() {
		return booklist;
	}
	
	public void SetIsAddCover(boolean isAddCover) {
		this.isAddCover = isAddCover;
	}
	
	@Override
	public int getCount() {
		// With the add tile, five books give 6 rows, and position 5 (equal to the list size)
		// becomes the tile; a null list gives the tile alone.
		if (isAddBook) {
			return bookLists == null ? 1 : bookLists.size()+1;
		} else {
			return bookLists == null ? 0 : bookLists.size();
		}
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
	public int getItemViewType(int position) {
		// Returns the add-tile type for the slot just past the last book, or for any position when
		// there are no books.
		if (bookLists == null || bookLists.size() == 0 || position == bookLists.size()) {
			return TYPE_2;
		} else {
			return TYPE_1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddViewHolder addHolder = null;
		
		int type = getItemViewType(position);
		// For item rows, a view cached for this position takes precedence over the widget's
		// recycled view; the add tile always goes through convertView.
		switch (type) {
		case TYPE_1:
			convertView =  rootView.get(position);
			break;
		}
		if(convertView == null){
			switch(type){
			case TYPE_1:
				convertView = inflater.inflate(R.layout.layout_collect_books_item, null);
				holder = new ViewHolder();
				holder.layoutBookImage = (RelativeLayout)convertView.findViewById(R.id.layout_book_image);
				holder.imageBook = (ImageView)convertView.findViewById(R.id.item_image_book);
				holder.imageBookSelect = (ImageView)convertView.findViewById(R.id.item_image_book_select);
				holder.textBookName = (TextView)convertView.findViewById(R.id.item_text_book_name);
				holder.textBookAuther = (TextView)convertView.findViewById(R.id.item_text_book_auther);
				holder.textBookBorrowStatus = (TextView)convertView.findViewById(R.id.item_text_borrow_status);
				holder.textBookBorrowStatusMsg = (TextView)convertView.findViewById(R.id.item_text_borrow_status_msg);
				holder.layoutShowNoImage = (LinearLayout)convertView.findViewById(R.id.item_show_no_image);
				holder.layoutAddCoverImage = (LinearLayout)convertView.findViewById(R.id.item_layout_add_cover);
				holder.textCoverTitle = (TextView)convertView.findViewById(R.id.item_cover_title);
				
				// Fixes cover, tick and text widths to the sizes computed in the constructor so
				// that every tile is the same size.
				holder.layoutBookImage.setLayoutParams(lp1);
				holder.imageBook.setLayoutParams(imagelp1);
				holder.imageBookSelect.setLayoutParams(imagelp1);
				holder.textBookName.setLayoutParams(autherTextlp3);
				holder.textBookAuther.setLayoutParams(autherTextlp3);
				
				convertView.setTag(holder);
				break;
				
			case TYPE_2:
				convertView = inflater.inflate(R.layout.layout_my_list_add_book, null);
				addHolder = new AddViewHolder();
				addHolder.btnAddBook = (ImageView)convertView.findViewById(R.id.item_add_image_book);
				addHolder.btnAddBook.setLayoutParams(lp2);
				convertView.setTag(addHolder);
				break;
			}
			
		} else {
			switch(type){
			case TYPE_1:
				holder = (ViewHolder)convertView.getTag();
				break;
			case TYPE_2:
				addHolder = (AddViewHolder)convertView.getTag();
				break;
			}
		}
		
		switch(type){
		case TYPE_1:
			// The add-cover overlay is shown or hidden for every item row according to
			// SetIsAddCover.
			if(isAddCover){
				holder.layoutAddCoverImage.setVisibility(View.VISIBLE);
			}else{
				holder.layoutAddCoverImage.setVisibility(View.GONE);
			}
				holder.textBookName.setText(bookLists.get(position).getTitle());
				holder.textBookAuther.setText(bookLists.get(position).getAuthor());
				//出借状态
				holder.textBookBorrowStatus.setText(HoldingStatus.getDisplayText(bookLists.get(position).getStatus()));
				holder.textBookBorrowStatusMsg.setText(bookLists.get(position).getPrice());
				//图书封面
				String sImage = bookLists.get(position).getBookjpgs();
				// A cover is only used when its path is non-empty and starts with "/"; for
				// example, "/c/a.jpg" is loaded, while "a.jpg" or an empty path shows the title
				// placeholder.
				if (sImage != null&&!sImage.equals("")&&sImage.startsWith("/")) {
					String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl()+"%s", sImage);
					Log.e("imgUrl", imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
					holder.layoutShowNoImage.setVisibility(View.GONE);
				} else {
					holder.layoutShowNoImage.setVisibility(View.VISIBLE);
					String title = bookLists.get(position).getTitle();
					holder.textCoverTitle.setText(title);
					// Saves the tapped book in booklist before calling getPhoto, so the callback
					// can read it through getBookList.
					holder.layoutAddCoverImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//封面没有的情况下，获取封面图片
							booklist = bookLists.get(position);
							getPhotoListener.getPhoto();
						}
					});
				}
				
				// In edit mode the cover becomes tappable and the tick follows booleanView.
				// Outside edit mode the tick is hidden and booleanView is cleared on every bind,
				// which drops all flags while the three selection lists are left as they are.
				if (isEdit) {
					holder.imageBook.setEnabled(true);
					holder.imageBook.setClickable(true);
					holder.imageBook.setOnClickListener(new EditListener(position, bookLists.get(position), holder.imageBookSelect));
					if (booleanView.get(position) == null||booleanView.get(position) == false) {
						holder.imageBookSelect.setVisibility(View.GONE);
					} else {
						holder.imageBookSelect.setVisibility(View.VISIBLE);
					}
				} else {
					holder.imageBookSelect.setVisibility(View.GONE);
					holder.imageBook.setEnabled(false);
					holder.imageBook.setClickable(false);
					holder.imageBook.setFocusable(false);
					booleanView.clear();
				}
			
			break;
			
		case TYPE_2:
			// The add tile is hidden whenever add mode is off.
			if (!isAddBook) {
				addHolder.btnAddBook.setVisibility(View.GONE);
			}
			addHolder.btnAddBook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//进入添加图书界面
					Intent scanIntent = new Intent(context, AddBooksToListActivity.class);
					// Request code 7 goes to whichever activity was supplied. Only the detail path
					// puts the current list into the intent.
					if (addMyListActivity != null) {
						addMyListActivity.startActivityForResult(scanIntent, 7);
					} else {
						scanIntent.putExtra("bookList", bookList);
						myListDetailActivity.startActivityForResult(scanIntent, 7);
					}
				}
			});
			break;
		}
		
		switch (type) {
		case TYPE_1:
			// Caches the bound item view under its position so that later getView calls return
			// this same view.
			rootView.put(position, convertView);
			break;
		}
		
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout layoutBookImage;
		ImageView imageBook;//图片
		ImageView imageBookSelect;//选中对号
		TextView textBookName;//书名
		TextView textBookAuther;//作者
		TextView textBookBorrowStatus;//出借状态(是否可借)
		TextView textBookBorrowStatusMsg;//出借信息
		LinearLayout layoutShowNoImage;//显示用的，background用来放没有图片时要显示的内容
		LinearLayout layoutAddCoverImage;
		TextView textCoverTitle;//书名
	}
	
	class AddViewHolder {
		ImageView btnAddBook;//添加书籍按钮
	}
	
	/**
	 * Toggles one book's selection. A missing or false flag selects it and appends its id, book id
	 * and item to the three lists. A true flag deselects it and removes the first equal entry from
	 * each list.
	 */
	class EditListener implements View.OnClickListener {

		private int pos;
		private BookList bookList;
		private ImageView imageBookSelect;
		public EditListener(int pos, BookList bookList, ImageView imageBookSelect){
			this.pos = pos;
			this.bookList = bookList;
			this.imageBookSelect = imageBookSelect;
		}
		
		@Override
		public void onClick(View v) {
			Boolean isSelect = booleanView.get(pos);
			if (isSelect == null) {
				booleanView.put(pos, true);
				recordSelectList.add(""+bookList.getId());
				bookidSelectList.add(""+bookList.getBookid());
				bookSelectList.add(bookList);
				imageBookSelect.setVisibility(View.VISIBLE);
			} else if(isSelect) {
				booleanView.put(pos, false);
				recordSelectList.remove(""+bookList.getId());
				bookidSelectList.remove(""+bookList.getBookid());
				bookSelectList.remove(bookList);
				imageBookSelect.setVisibility(View.GONE);
			}else {
				booleanView.put(pos, true);
				recordSelectList.add(""+bookList.getId());
				bookidSelectList.add(""+bookList.getBookid());
				bookSelectList.add(bookList);
				imageBookSelect.setVisibility(View.VISIBLE);
			}
			// In the detail screen, the select-all text flag is true while fewer rows are selected
			// than getCount reports; for example, with 4 rows it is true at 3 selected and false
			// at 4.
			if (myListDetailActivity != null) {
				if (getCount() == 0 || getSelectData().size() != getCount()) {
					myListDetailActivity.setBtnSelectAllText(true);
				} else {
					myListDetailActivity.setBtnSelectAllText(false);
				}
			}
		}
	}
	
	public List<String> getBookidSelectList() {
		return bookidSelectList;
	}

	/**
	 * Replaces the list that EditListener appends book ids to, so any selection made later goes
	 * into the new list.
	 */
	public void setBookidSelectList(List<String> bookidSelectList) {
		this.bookidSelectList = bookidSelectList;
	}
	
	public List<BookList> getBookSelectList() {
		return bookSelectList;
	}

	/**
	 * Replaces the list that EditListener appends and removes BookList items from.
	 */
	public void setBookSelectList(List<BookList> bookSelectList) {
		this.bookSelectList = bookSelectList;
	}
	
	//回调添加封面接口
	public interface GetPhotoListener{
		/**
		 * Called when the add-cover area of a book without a usable cover is tapped; the
		 * implementer gets that book through getBookList.
		 */
		public void getPhoto();
	}

}
