/*
 * Backs a grid of BookList items that can be picked while AddBooksToListActivity is in edit mode.
 * The constructor sizes covers and text columns from a quarter of the screen width. setData
 * supplies the list, with an empty grid when none is set, and setIsEdit switches tap behaviour.
 * getView binds cover, title, author and borrow status for each position. In edit mode, tapping a
 * cover toggles that position in booleanView and its book id in recordSelectList, which the
 * activity reads back, and the adapter reports to the activity whether every row is now selected.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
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
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBooksToListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BookList> bookLists;
	/**
	 * Layout params are built once in the constructor and shared by every row, so all covers and
	 * text columns get the same size.
	 */
	LinearLayout.LayoutParams bookImagelp;
	RelativeLayout.LayoutParams imagelp2;
	LinearLayout.LayoutParams autherTextlp3;

	public interface SelectEditDataListener {

	}

	private AddBooksToListActivity mActivity;
	private boolean isEdit = false;
	
	/**
	 * Selection state is keyed by list position, not by book id, and null means never tapped.
	 * setData does not clear it, so a new list inherits the marks at the same positions.
	 */
	private Map<Integer, Boolean> booleanView;
	/**
	 * Holds the book ids of selected rows as strings. The click handler keeps it in step with
	 * booleanView, and its size is compared with getCount to detect select-all.
	 */
	private List<String> recordSelectList;

	/**
	 * Holds one inflated row per position, reused on later getView calls for that position instead
	 * of the convertView the list passes in.
	 */
	private Map<Integer, View> rootView = new HashMap<Integer, View>();

	public AddBooksToListAdapter(Context context,
			AddBooksToListActivity mActivity) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.mActivity = mActivity;
		rootView = new HashMap<Integer, View>();
		booleanView = new HashMap<Integer, Boolean>();
		recordSelectList = new ArrayList<String>();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

		// The cover is a quarter of the screen width with an 8:11 width-to-height ratio. For
		// example, width 1080 gives lW 270 and lH 270*11/8 = 371 after integer division.
		int width = wm.getDefaultDisplay().getWidth();
		int lW = width / 4;
		int lH = lW * 11 / 8;
		bookImagelp = new LinearLayout.LayoutParams(lW, // lW
				lH);
		imagelp2 = new RelativeLayout.LayoutParams(lW, // lW
				lH);

		autherTextlp3 = new LinearLayout.LayoutParams(lW, // lW
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Neither setter calls notifyDataSetChanged, so the caller must refresh the grid after
	 * changing mode or data.
	 */
	public void setIsEdit(boolean isEdit){
		this.isEdit = isEdit;
	} 
		
	public void setData(List<BookList> bookLists) {
		this.bookLists = bookLists;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller affect which check
	 * marks getView restores.
	 */
	public Map<Integer, Boolean> getBooleanView() {

		return booleanView;
	}

	/**
	 * Returns the live list of selected book ids, so later taps are reflected in what the caller
	 * holds.
	 */
	public List<String> getSelectData() {

		return recordSelectList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return bookLists == null ? 0 : bookLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so AdapterView item lookups yield nothing here; the item id is just
		// the position.
		return null;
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
		// The row cached for this position takes priority over convertView, so each position is
		// inflated once and then rebound on every call. Every property the code below touches must
		// therefore be set explicitly on each call.
		convertView = rootView.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_collect_books_item, null);
			holder = new ViewHolder();

			holder.layoutBookImage = (RelativeLayout) convertView
					.findViewById(R.id.layout_book_image);
			holder.imageBook = (ImageView) convertView
					.findViewById(R.id.item_image_book);
			holder.imageBookSelect = (ImageView) convertView
					.findViewById(R.id.item_image_book_select);
			holder.textBookName = (TextView) convertView
					.findViewById(R.id.item_text_book_name);
			holder.textBookAuther = (TextView) convertView
					.findViewById(R.id.item_text_book_auther);
			holder.textBookBorrowStatus = (TextView) convertView
					.findViewById(R.id.item_text_borrow_status);
			holder.textBookBorrowStatusMsg = (TextView) convertView
					.findViewById(R.id.item_text_borrow_status_msg);
			holder.layoutBookImage.setLayoutParams(bookImagelp);
			holder.imageBook.setLayoutParams(imagelp2);
			holder.imageBookSelect.setLayoutParams(imagelp2);
			holder.layoutShowNoImage = (LinearLayout) convertView
					.findViewById(R.id.item_show_no_image);
			holder.layoutAddCoverImage = (LinearLayout) convertView
					.findViewById(R.id.item_layout_add_cover);
			holder.textCoverTitle = (TextView) convertView
					.findViewById(R.id.item_cover_title);

			holder.layoutBookImage.setLayoutParams(bookImagelp);
			holder.imageBook.setLayoutParams(imagelp2);

			holder.textBookName.setLayoutParams(autherTextlp3);
			holder.textBookAuther.setLayoutParams(autherTextlp3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.layoutAddCoverImage.setVisibility(View.GONE);
		// 设置图片
		String sImage = bookLists.get(position).getBookjpgs();

		// Only a non-empty path starting with "/" counts as a server image and is appended to the
		// configured base image URL; for example, "/covers/a.jpg" becomes the base URL followed by
		// "/covers/a.jpg". Anything else shows the placeholder block with the title as its text.
		if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl() + "%s", sImage);
			Log.e("imgUrl", imgUrl);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook,
					ImageLoadUtils.getOptions());

		} else {
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			String title = bookLists.get(position).getTitle();
			holder.textCoverTitle.setText(title);
		}

		// 设置书名
		holder.textBookName.setText(bookLists.get(position).getTitle());
		// 设置作者名
		holder.textBookAuther.setText(bookLists.get(position).getAuthor());
		// 借阅状态
		holder.textBookBorrowStatus.setText(HoldingStatus
				.getDisplayText(bookLists.get(position).getStatus()));
		// 借阅状态信息
		if (!(bookLists.get(position).getStatus() != null && !""
				.equals(bookLists.get(position).getStatus()))) {
			// A null or empty status shows free2 in grey. Statuses "1" to "3" show "￥ " plus the
			// money value in orange when money is above 0, and otherwise the free text in grey.
			// Status "4" shows free2. Statuses "5" and "6" set nothing, so the text and colour
			// from this position's earlier bind remain.
			holder.textBookBorrowStatusMsg.setTextColor(context.getResources()
					.getColor(R.color.color_bbbbbb));
			holder.textBookBorrowStatusMsg.setText(R.string.free2);
		} else if ("1".equals(bookLists.get(position).getStatus())) {
			if (bookLists.get(position).getMoney() > 0) {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_fd8a00));
				holder.textBookBorrowStatusMsg.setText("￥ "
						+ bookLists.get(position).getMoney());
			} else {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_bbbbbb));
				holder.textBookBorrowStatusMsg.setText(R.string.free);
			}
		} else if ("2".equals(bookLists.get(position).getStatus())) {
			if (bookLists.get(position).getMoney() > 0) {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_fd8a00));
				holder.textBookBorrowStatusMsg.setText("￥ "
						+ bookLists.get(position).getMoney());
			} else {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_bbbbbb));
				holder.textBookBorrowStatusMsg.setText(R.string.free);
			}
		} else if ("3".equals(bookLists.get(position).getStatus())) {
			if (bookLists.get(position).getMoney() > 0) {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_fd8a00));
				holder.textBookBorrowStatusMsg.setText("￥ "
						+ bookLists.get(position).getMoney());
			} else {
				holder.textBookBorrowStatusMsg.setTextColor(context
						.getResources().getColor(R.color.color_bbbbbb));
				holder.textBookBorrowStatusMsg.setText(R.string.free);
			}
		} else if ("4".equals(bookLists.get(position).getStatus())) {
			holder.textBookBorrowStatusMsg.setTextColor(context.getResources()
					.getColor(R.color.color_bbbbbb));
			holder.textBookBorrowStatusMsg.setText(R.string.free2);
		} else if ("5".equals(bookLists.get(position).getStatus())) {
		} else if ("6".equals(bookLists.get(position).getStatus())) {
		}

		// In edit mode the cover is enabled and gets a fresh listener bound to this position.
		// Outside edit mode the cover is disabled and the check mark hidden, but the selection
		// state is kept.
		if (isEdit) {
			holder.imageBook.setEnabled(true);
			final ViewHolder holder1 = holder;
			holder.imageBook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Toggles the selection: a cover that was never tapped or is unselected
					// becomes selected and its book id is added; a selected one becomes unselected
					// and one matching id string is removed.
					Boolean isSelect = booleanView.get(position);
					if (isSelect == null) {
						booleanView.put(position, true);
						recordSelectList.add(""
								+ bookLists.get(position).getBookid());
						holder1.imageBookSelect.setVisibility(View.VISIBLE);
					} else {
						if (isSelect) {
							booleanView.put(position, false);
							recordSelectList.remove(""
									+ bookLists.get(position).getBookid());
							holder1.imageBookSelect.setVisibility(View.GONE);
						} else {
							booleanView.put(position, true);
							recordSelectList.add(""
									+ bookLists.get(position).getBookid());
							holder1.imageBookSelect.setVisibility(View.VISIBLE);
						}
					}
					// The activity's select-all button is given false only when the count is
					// nonzero and every row is selected; in every other case it gets true.
					if (mActivity != null) {
						// 如果全部选中，设置全部选择为"全部取消"
						if (getCount() != 0 && getSelectData().size() == getCount()) {
							mActivity.setBtnSelectAllText(false);
						} else {
							mActivity.setBtnSelectAllText(true);
						}
					}
				}
			});

			// Restores the check mark from booleanView, because the cached row is rebound on every
			// scroll and every refresh.
			if (booleanView.get(position) != null && booleanView.get(position))
				holder.imageBookSelect.setVisibility(View.VISIBLE);
			else
				holder.imageBookSelect.setVisibility(View.GONE);
		} else {
			holder.imageBookSelect.setVisibility(View.GONE);
			holder.imageBook.setEnabled(false);
		}
		// Caches the row so the next call for this position reuses it.
		rootView.put(position, convertView);
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and stored as its tag.
	 */
	class ViewHolder {
		RelativeLayout layoutBookImage;
		ImageView imageBook;
		ImageView imageBookSelect;
		LinearLayout layoutShowNoImage;
		LinearLayout layoutAddCoverImage;
		TextView textBookName;
		TextView textBookAuther;
		TextView textBookBorrowStatus;
		TextView textBookBorrowStatusMsg;
		TextView textCoverTitle;
	}
}
