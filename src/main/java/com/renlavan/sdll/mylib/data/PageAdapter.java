/*
 * Base adapter for a paged list view. Pages of rows arrive through add, which appends when the tag
 * is "next" and clears first for any other tag. Each change calls notifyDataSetChanged so the list
 * redraws. getCount and getItem read the single backing list, and getView hands every row to the
 * subclass's render. render can use getEmptyView to draw a blank row when getItem returns null.
 */
package com.renlavan.sdll.mylib.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器基类。子类只实现 render 画一行；数据按页用 add(list, tag) 加入，
 * tag 为 "next" 时接在后面，其他值（如 "refresh"）先清空再加入。
 */
public abstract class PageAdapter<T> extends BaseAdapter {

	private static final String TAG_NEXT = "next";

	private List<T> items = new ArrayList<T>();

	/**
	 * 画第 position 行。getItem(position) 为 null 时子类可返回 getEmptyView(parent)。
	 */
	public abstract View render(int position, View convertView, ViewGroup parent);

	/**
	 * 加入一页数据。list 为 null 时什么也不加。
	 */
	public void add(List<T> list, String tag) {
		// Any tag other than "next" clears first, null included. With 20 rows held, add(page,
		// "refresh") leaves only page's rows, while add(page, "next") leaves the 20 followed by
		// page's rows.
		if (!TAG_NEXT.equals(tag)) {
			items.clear();
		}
		if (list != null) {
			items.addAll(list);
		}
		// This runs even when list is null, so a refresh with a null page still empties the view.
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 越界时返回 null。
	 */
	@Override
	public T getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so the same item gets a different id after a refresh moves
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return render(position, convertView, parent);
	}

	/**
	 * 没有数据的行：一个空的文字视图。
	 */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(parent.getContext());
		view.setText("");
		return view;
	}
}
