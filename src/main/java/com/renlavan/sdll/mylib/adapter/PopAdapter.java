/*
 * Backs a popup list of plain strings: setData stores the list, and getView shows each string in
 * one reused text row.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;

import java.util.List;

/**
 * 借阅费用选择列表: one line per fee choice (for example "免费", "5").
 */
public class PopAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;

	public PopAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Zero rows until setData is called. The list is read live, so changes to it show once the
		// adapter is notified.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder kept as the row's tag spares the date_textView lookup when a row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_popomenu_date_item, null);
			holder = new ViewHolder();
			holder.textItem = (TextView) convertView.findViewById(R.id.date_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Strings are shown exactly as given. getItem returns the same string, so a click handler
		// can read the chosen entry.
		holder.textItem.setText(items.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView textItem;
	}
}
