/*
 * Shows a package's log entries as a vertical timeline, one row per PackageLog with its operation
 * time and a status text chosen from the log type code. setData supplies the list and getView
 * binds each recycled row through a ViewHolder. The first row hides its top connector line but
 * keeps its space, while the other rows drop the line from the layout.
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
import com.renlavan.sdll.mylib.data.PackageLog;

import java.util.List;

public class PackageStatusAdapter extends BaseAdapter {
	private List<PackageLog> packageLogs;
	private LayoutInflater inflater;
	private Context context;

	public PackageStatusAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<PackageLog> packageLogs) {
		this.packageLogs = packageLogs;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows.
		return packageLogs == null ? 0 : packageLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return packageLogs == null ? null : packageLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root attributes are not applied as
			// layout params.
			convertView = inflater
					.inflate(R.layout.layout_package_status_item, null);
			viewHolder = new ViewHolder();
			viewHolder.topLine = convertView.findViewById(R.id.top_line_item);
			viewHolder.imageStatus = (ImageView) convertView
					.findViewById(R.id.image_package_status_item);
			viewHolder.bottomLine = convertView
					.findViewById(R.id.bottom_line_item);
			viewHolder.textStatus = (TextView) convertView
					.findViewById(R.id.text_package_status_msg_item);
			viewHolder.textDate = (TextView) convertView
					.findViewById(R.id.text_package_status_date_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE keeps the line's space in the layout on the first row, while GONE on every
		// other row removes both the line and its space; both branches set it because rows are
		// recycled.
		if (position == 0) {// 列表第一项
			viewHolder.topLine.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.topLine.setVisibility(View.GONE);
		}

		viewHolder.textDate.setText(packageLogs.get(position).getOptime());
		// The logtype is matched as a string code, so it must not be null. Codes not listed here
		// show an empty status text.
		String statusMsg = packageLogs.get(position).getLogtype();
		// Codes are compared in order with equals, e.g. "1006" sets the sent text and "1099" falls
		// through to the empty text.
		if (statusMsg.equals("1005")) {
			viewHolder.textStatus
					.setText(R.string.package_status_packing);
		} else if (statusMsg.equals("1006")) {
			viewHolder.textStatus
					.setText(R.string.package_status_send);
		} else if (statusMsg.equals("1007")) {
			viewHolder.textStatus
					.setText(R.string.package_status_receive);
		} else if (statusMsg.equals("1020")) {
			viewHolder.textStatus
					.setText(R.string.package_status_take);
		} else if (statusMsg.equals("1015")) {
			viewHolder.textStatus
					.setText(R.string.package_status_recycling);
		} else if (statusMsg.equals("1011")) {
			viewHolder.textStatus
					.setText(R.string.package_status_over_num);
		} else if (statusMsg.equals("1012")) {
			viewHolder.textStatus
					.setText(R.string.package_status_debt);
		}else if (statusMsg.equals("1013")) {
			viewHolder.textStatus
					.setText(R.string.package_status_over_date);
		}else if (statusMsg.equals("1014")) {
			viewHolder.textStatus
					.setText(R.string.package_status_over_price);
		} else {
			viewHolder.textStatus.setText("");
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so lookups run once per inflated row.
	 */
	class ViewHolder {
		View topLine;
		ImageView imageStatus;
		TextView textDate;
		View bottomLine;
		TextView textStatus;
	}

}
