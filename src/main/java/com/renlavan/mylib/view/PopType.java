/*
 * The constructor builds a ListView whose inner adapter reads the items list directly. addItems
 * replaces that list's contents and notifies the adapter. A tap dismisses the popup first and then
 * passes the row position to the listener. That position is the index in the list last given to
 * addItems. The popup is 160 dp wide, wraps its height, and closes on taps outside it.
 */
package com.renlavan.mylib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of type names. addItems fills it, showAsDropDown opens it under a view, and a
 * tap reports the index of the chosen name and closes the popup.
 */
public class PopType extends PopupWindow {

	private Context context;
	private ListView listType;
	/**
	 * The list must change only through addItems, so the adapter is notified of every change.
	 */
	private List<String> items = new ArrayList<String>();
	private TypeAdapter adapter;
	private OnPoTypeItemClickListener listener;

	public PopType(Context context) {
		super(context);
		this.context = context;
		listType = new ListView(context);
		listType.setBackgroundColor(Color.WHITE);
		adapter = new TypeAdapter();
		listType.setAdapter(adapter);
		listType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first means the listener runs with the popup already closed.
				dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		setContentView(listType);
		// 160 dp in pixels for this screen, e.g. 320 px at density 2.0.
		setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
				context.getResources().getDisplayMetrics()));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup receive the back key and outside touches.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for taps outside the popup to close it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Replaces the shown names with a copy of the given list.
	 */
	public void addItems(List<String> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// Without this notification the ListView keeps its old row count and texts.
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnPoTypeItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * index counts from 0 in the list last passed to addItems.
	 */
	public interface OnPoTypeItemClickListener {
		void onItemClick(int index);
	}

	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever addItems reorders names.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textType;
			// A row is built in code only when no view is recycled; reused rows just get new text.
			if (convertView == null) {
				textType = new TextView(context);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						context.getResources().getDisplayMetrics());
				textType.setPadding(padding, padding, padding, padding);
				textType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textType.setTextColor(Color.BLACK);
				convertView = textType;
			} else {
				textType = (TextView) convertView;
			}
			textType.setText(items.get(position));
			return convertView;
		}
	}
}
