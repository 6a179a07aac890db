/*
 * Lists District entries, showing each one's name, address, description, formatted distance and
 * district, with a button per row. The adapter only reports the choice: a click passes the row's
 * item and position to the SetDefaultListener given to the constructor. The caller decides what to
 * store and when to refresh after setData.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renlavan.mylib.util.DistanceUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.District;

import java.util.List;

public class ChangePickAddressAdapter extends BaseAdapter {

	private List<District> districtData;
	private LayoutInflater inflater;
	private Context context;

	private SetDefaultListener listener;

	public interface SetDefaultListener {
		void setDefault(District item, int position);
	}

	public ChangePickAddressAdapter(Context context, SetDefaultListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<District> districtData) {
		this.districtData = districtData;
	}

	@Override
	public int getCount() {
		return districtData == null ? 0 : districtData.size();
	}

	@Override
	public Object getItem(int position) {
		return districtData == null ? null : districtData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_find_book_location_item, null);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.text_get_book_name);
			holder.textAddress = (TextView) convertView.findViewById(R.id.text_get_book_address);
			holder.textTime = (TextView) convertView.findViewById(R.id.text_get_book_time);
			holder.textDistance = (TextView) convertView.findViewById(R.id.text_get_book_distance);

			holder.textDistrict = (TextView) convertView.findViewById(R.id.text_get_book_district);
			holder.btnSetDefault = (Button) convertView.findViewById(R.id.btn_set_default_location_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name view shows getAppartment and the time view shows getDescription, so view ids
		// and field names do not match one to one.
		holder.textName.setText(districtData.get(position).getAppartment());
		holder.textAddress.setText(districtData.get(position).getAddress());
		holder.textTime.setText(districtData.get(position).getDescription());
		// The raw distance is turned into display text by DistanceUtil.getDistance and is not
		// interpreted here.
		holder.textDistance.setText(DistanceUtil.getDistance(districtData.get(position).getDistance()));
		holder.textDistrict.setText(districtData.get(position).getDistrict());

		// A new listener per bind captures this call's position, so a recycled row reports the
		// entry it now shows. The item is read from the list at click time, so a list changed
		// since the bind yields whatever sits at that index then.
		holder.btnSetDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.setDefault(districtData.get(position), position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView textName;
		TextView textAddress;
		TextView textTime;
		TextView textDistance;
		TextView textDistrict;
		Button btnSetDefault;
	}
}
