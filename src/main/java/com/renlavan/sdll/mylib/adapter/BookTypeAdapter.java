/*
 * Lists Preferences entries as one-line rows, each showing the entry's getKeyValue text. The
 * caller supplies the list through setData and refreshes the view, and a missing list counts as
 * zero rows.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Preferences;

import java.util.List;

public class BookTypeAdapter extends BaseAdapter {

	private List<Preferences> recbooks;
	private LayoutInflater inflater;
	private Context context;

	public BookTypeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds the given list by reference in place of any earlier one.
	 */
	public void setData(List<Preferences> recbooks) {
		this.recbooks = recbooks;
	}

	@Override
	public int getCount() {
		return recbooks == null ? 0 : recbooks.size();
	}

	@Override
	public Object getItem(int position) {
		return recbooks == null ? null : recbooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only the first bind of a row inflates the layout and finds the text view. Later binds of
		// the recycled row read it back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_book_type_item, null);
			holder = new ViewHolder();
			holder.textrecbooksName = (TextView) convertView.findViewById(R.id.item_text_book_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textrecbooksName.setText(recbooks.get(position).getKeyValue());
		return convertView;
	}

	class ViewHolder {
		TextView textrecbooksName;
	}
}
