/*
 * Shows addresses as list rows, highlights the primary address, and marks one chosen row with a
 * check icon. The owner supplies the list with setData, shows or hides the icon column with
 * setIconClickable, and picks the checked row with setSelected. None of these setters notifies the
 * list, so the owner must refresh it. getView sets every colour and visibility on each call, so
 * recycled rows carry no state from earlier addresses.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Address;

import java.util.List;

/**
 * 地址列表视图适配器
 */
public class AddressAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<Address> addressList;
	/**
	 * Index of the row that shows the check icon. It starts at 0, so the first row is checked
	 * until setSelected changes it, and a value outside 0..count-1 checks no row.
	 */
	private int selectedPosition = 0;
	/**
	 * Shows or hides the icon column in every row; it is shown by default.
	 */
	private boolean clickable = true;

	public AddressAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<Address> addressList) {
		this.addressList = addressList;
	}
	
	public void setIconClickable(boolean clickable){
		this.clickable = clickable;
	}
	
	public void	setSelected(int pos){
		this.selectedPosition = pos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return addressList == null ? 0 : addressList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the Address itself, so the position must be in range whenever a list is set.
		return addressList == null ? null : addressList.get(position);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_address, null);
			holder = new ViewHolder();
			
			holder.layoutAddressInfo = (LinearLayout) convertView.findViewById(R.id.layout_address_info);
			holder.layoutIconSelected = (LinearLayout) convertView.findViewById(R.id.layout_image_select);
			holder.textPointName = (TextView) convertView.findViewById(R.id.text_point_name);
			holder.textPointPhoneNumber = (TextView) convertView.findViewById(R.id.text_point_phone_number);
			holder.textDefault = (TextView) convertView.findViewById(R.id.text_default);
			holder.textPointAddress = (TextView) convertView.findViewById(R.id.text_point_address);
			holder.imageSelect = (ImageView)convertView.findViewById(R.id.image_select);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = addressList.get(position);
		//设置其他依赖的数据
		holder.textPointName.setText(address.getPointName());
		holder.textPointPhoneNumber.setText(address.getPointPhone());
		// The address parts are joined with no separator; for example, province "A", city "B",
		// region "C" and address "D" give "ABCD".
		holder.textPointAddress.setText(address.getProvince() + address.getCity() + address.getRegion() +address.getPointAddr());
		//地址背景
		if(address.getPrimaryAddr() == 1){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_b3b3b3));
			holder.textPointName.setTextColor(context.getResources().getColor(R.color.white));
			holder.textPointPhoneNumber.setTextColor(context.getResources().getColor(R.color.white));
			holder.textPointAddress.setTextColor(context.getResources().getColor(R.color.white));
			holder.textDefault.setVisibility(View.VISIBLE);
			holder.imageSelect.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.textPointName.setTextColor(context.getResources().getColor(R.color.color_737373));
			holder.textPointPhoneNumber.setTextColor(context.getResources().getColor(R.color.color_737373));
			holder.textPointAddress.setTextColor(context.getResources().getColor(R.color.color_737373));
			holder.textDefault.setVisibility(View.GONE);
			holder.imageSelect.setVisibility(View.GONE);
		}
		//是否有勾选图标
		if(clickable){
			holder.layoutIconSelected.setVisibility(View.VISIBLE);
		}else{
			holder.layoutIconSelected.setVisibility(View.GONE);
		}
		//设置选中
		if(position == selectedPosition){
			holder.imageSelect.setVisibility(View.VISIBLE);
		}else{
			holder.imageSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and kept as its tag.
	 */
	class ViewHolder {
		LinearLayout layoutAddressInfo;
		LinearLayout layoutIconSelected;
		TextView textPointName;
		TextView textPointPhoneNumber;
		TextView textDefault;
		TextView textPointAddress;
		ImageView imageSelect;
	}
}
