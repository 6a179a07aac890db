/*
 * Offers saved user names to an autocomplete field. The constructor keeps the full list, and
 * getFilter returns one lazily created UsernameFilter. The widget runs performFiltering off the UI
 * thread and publishResults on it. publishResults swaps in the new matches list, which getCount,
 * getItem and getView read, so the shown rows change only on the UI thread.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户名提示: suggests the user names used before on this device for an
 * AutoCompleteTextView. Names starting with the typed text (ignoring case) are offered, at most
 * maxMatch of them.
 */
public class UsernameAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private LayoutInflater inflater;
	/** All saved names */
	private List<String> usernames;
	/** The names offered for the current text */
	private List<String> matches = new ArrayList<String>();
	/**
	 * Upper bound on suggestions. Zero or less yields no matches, since the loop breaks before
	 * adding anything.
	 */
	private int maxMatch;
	private UsernameFilter filter;

	public UsernameAdapter(Context context, List<String> usernames, int maxMatch) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so filtering can iterate without a check.
		this.usernames = usernames == null ? new ArrayList<String>() : usernames;
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		// Counts only the current matches, not all saved names; this is empty until the first
		// filtering is published.
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_list_item_normal, parent, false);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textName.setText(matches.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and then reused for every later call.
		if (filter == null) {
			filter = new UsernameFilter();
		}
		return filter;
	}

	class ViewHolder {
		TextView textName;
	}

	private class UsernameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			List<String> result = new ArrayList<String>();
			// A null prefix becomes "", which every name starts with, so up to maxMatch names are
			// offered. For example, prefix "Ab" with names "abc", "XAB", "ABD" and maxMatch 5
			// yields "abc" and "ABD".
			String text = prefix == null ? "" : prefix.toString().toLowerCase();
			// Iterates over a copy, so the loop works on a snapshot of the saved names taken when
			// filtering starts.
			for (String name : new ArrayList<String>(usernames)) {
				// Checked before each name, so the result holds at most maxMatch entries, in saved
				// order.
				if (result.size() >= maxMatch) {
					break;
				}
				// Null entries are skipped. Both sides are lower-cased, so the match ignores case.
				if (name != null && name.toLowerCase().startsWith(text)) {
					result.add(name);
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null result becomes an empty list, so getCount and getItem always have a list to
			// read.
			matches = results.values == null ? new ArrayList<String>()
					: (List<String>) results.values;
			// With matches the rows are refreshed; an empty result is reported through
			// notifyDataSetInvalidated instead.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
