/*
 * Lists unrecognized ISBN entries and lets the user pick entries for deletion by tapping a per-row
 * icon, collecting the chosen ISBN strings in a list the caller reads through getDeleteList.
 * setDelete shows or hides the icons, and setDeleteAll makes each bind select every ISBN at once.
 * Rows are cached by position and built once each, and a per-position map drives the click toggle.
 * The icon, that map and the ISBN list are updated together on every click so they stay in step.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.UnKnownISBN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待识别图书
 * 
 * 
 */
public class UnIsbnAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UnKnownISBN> unKnownISBN;
	/**
	 * Keyed by position and never cleared, so data set later is shown in the row views already
	 * built for those positions.
	 */
	private Map<Integer, View> rootView = new HashMap<Integer, View>();
	/**
	 * Position to selected flag; an absent entry means the row has not been bound or clicked since
	 * delete-all last cleared the map.
	 */
	private Map<Integer, Boolean> selectView = new HashMap<Integer, Boolean>();
	private boolean isDelete = false;
	private boolean isDeleteAll = false;
	/**
	 * ISBN strings chosen for deletion, returned by reference from getDeleteList, so the caller
	 * sees later clicks without asking again.
	 */
	private List<String> selectList;

	public UnIsbnAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		selectList = new ArrayList<String>();
	}

	public void setData(List<UnKnownISBN> UnKnownISBN) {
		this.unKnownISBN = UnKnownISBN;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean getDeleteAll() {
		return isDeleteAll;
	}

	public void setDeleteAll(boolean isDeleteAll) {
		this.isDeleteAll = isDeleteAll;
	}

	public List<String> getDeleteList() {
		return selectList;
	}

	@Override
	public int getCount() {
		return unKnownISBN == null ? 0 : unKnownISBN.size();
	}

	@Override
	public Object getItem(int position) {
		return unKnownISBN == null ? null : unKnownISBN.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The view passed in by the list is replaced by this position's cached row, so each
		// position keeps its own view for the adapter's lifetime.
		convertView = rootView.get(position);
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.layout_unrecognized_books_item, null);
			holder = new ViewHolder();
			holder.textbookisbn = (TextView) convertView
					.findViewById(R.id.text_book_isbn);
			holder.btnDelete = (ImageView) convertView
					.findViewById(R.id.image_msg_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textbookisbn.setText(unKnownISBN.get(position).getIsbn());
		// Delete mode controls visibility and focus only; the icon set here is overwritten by the
		// selection block below.
		if (isDelete) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnDelete.setImageResource(R.drawable.icon_delete_normal);
			holder.btnDelete.setFocusable(true);

		} else {
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnDelete.setFocusable(false);
		}
		// Each bind in delete-all mode rebuilds the list from every entry and empties the position
		// map. Example: a first tap on row 2 then finds no entry, is treated as selected, and
		// removes that row's ISBN.
		if (isDeleteAll) {
			holder.btnDelete.setImageResource(R.drawable.icon_delete_select);
			selectList.clear();
			for (UnKnownISBN UnKnownISBN : unKnownISBN) {
				selectList.add(UnKnownISBN.getIsbn());
			}
			holder.btnDelete.setFocusable(true);
			selectView.clear();
		} else {
			// Outside delete-all, the shown state comes from the list by ISBN and is recorded for
			// the click handler, so a row bound again keeps its check.
			boolean selected = selectList.contains(unKnownISBN.get(position).getIsbn());
			selectView.put(position, selected);
			holder.btnDelete.setImageResource(selected
					? R.drawable.icon_delete_select : R.drawable.icon_delete_normal);

		}
		// 单消息选择删除
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing entry counts as a first click and selects the row, or deselects it in
				// delete-all mode. After that, each click flips between selected and not selected.
				Boolean isSelect = selectView.get(position);
				if (isSelect == null && isDeleteAll) {
					isSelect = true;
				}
				if (isSelect == null) {
					// 第一次点击 select没有保存，将选中的isbn和选中状态设置为true
					selectView.put(position, true);
					holder.btnDelete
							.setImageResource(R.drawable.icon_delete_select);
					selectList.add(unKnownISBN.get(position).getIsbn());
				} else {

					// List.remove drops the first matching ISBN string.
					if (isSelect) {
						selectView.put(position, false);
						holder.btnDelete
								.setImageResource(R.drawable.icon_delete_normal);
						selectList.remove(unKnownISBN.get(position).getIsbn());
					} else {
						selectView.put(position, true);
						holder.btnDelete
								.setImageResource(R.drawable.icon_delete_select);
						selectList.add(unKnownISBN.get(position).getIsbn());
					}
				}
			}

		});
		// Stored after binding so later calls for this position return this same view.
		rootView.put(position, convertView);

		return convertView;
	}

	/**
	 * Holds one row's text and delete icon; kept in the row's tag.
	 */
	class ViewHolder {
		TextView textbookisbn;
		ImageView btnDelete;
	}
}
