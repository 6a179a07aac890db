/*
 * Backs a list of a book's offline holdings. setData stores the list, and getView reuses or
 * inflates a two-line row. The first line gets the library name and location; the second gets the
 * call number and the state. join drops empty parts, so a missing value leaves no stray space or
 * label.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.OfflineHoldingInfo;

import java.util.List;

/**
 * 线下馆藏: one row per holding of the book in a library, with the library and place, and the
 * call number with the holding's state.
 */
public class OfflineHoldingInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<OfflineHoldingInfo> holdings;

	public OfflineHoldingInfoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<OfflineHoldingInfo> holdings) {
		this.holdings = holdings;
	}

	@Override
	public int getCount() {
		// No rows until a list is set.
		return holdings == null ? 0 : holdings.size();
	}

	@Override
	public Object getItem(int position) {
		return holdings == null ? null : holdings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_offline_holding_info, null);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.text_offline_name);
			holder.textCount = (TextView) convertView.findViewById(R.id.text_offline_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows come straight from the stored list; the list view only asks for positions below
		// getCount.
		OfflineHoldingInfo holding = holdings.get(position);
		holder.textName.setText(join(holding.getLibname(), holding.getLocation()));
		// The readable status description is preferred. The raw status is the fallback when the
		// description is null or empty.
		String status = holding.getStatusDesc();
		if (status == null || status.equals("")) {
			status = holding.getStatus();
		}
		String callno = holding.getCallno();
		// An empty call number adds nothing, so the "索书号：" label only appears with a value. For
		// example, callno "I247" and status "在架" give "索书号：I247 在架", while callno null gives just
		// "在架".
		holder.textCount.setText(join(callno == null || callno.equals("") ? null : "索书号：" + callno,
				status));
		return convertView;
	}

	/**
	 * Joins the non-empty parts with a space.
	 */
	private static String join(String first, String second) {
		// Null and empty count the same. For example, join("A", null) gives "A", join(null, "")
		// gives "", and join("A", "B") gives "A B".
		boolean hasFirst = first != null && !first.equals("");
		boolean hasSecond = second != null && !second.equals("");
		if (hasFirst && hasSecond) {
			return first + " " + second;
		}
		return hasFirst ? first : (hasSecond ? second : "");
	}

	class ViewHolder {
		TextView textName;// 图书馆与馆藏地
		TextView textCount;// 索书号与状态
	}
}
