/*
 * Lists user entries by name, each with a green or grey marker depending on its select flag. The
 * adapter only reads that flag, so a selection change must be made on the UserReset objects
 * themselves and shows when rows are next bound.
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
import com.renlavan.sdll.mylib.data.UserReset;

import java.util.List;

public class UserResetAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and null until setData; getCount then reports zero rows.
	 */
	private List<UserReset> userResetList;
	
	public UserResetAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<UserReset> userResetList){
		this.userResetList = userResetList;
	}
	
	@Override
	public int getCount() {
		return userResetList == null ? 0 : userResetList.size();
	}

	@Override
	public Object getItem(int position) {
		return userResetList == null ? null : userResetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Lookups run only for a newly inflated row; recycled rows reuse the holder from their
		// tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_user_reset_item, null);
			holder = new ViewHolder();
			holder.textCard = (TextView) convertView.findViewById(R.id.text_card_number);
			holder.imageSelect = (ImageView) convertView.findViewById(R.id.image_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textCard.setText(userResetList.get(position).getUname());
		// Both branches set a drawable, so a recycled row never keeps the marker of a previous
		// entry.
		if(userResetList.get(position).isSelect()){
			holder.imageSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_select_green));
		}else{
			holder.imageSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_select_grey));
		}
		
		return convertView;
	}
	
	/**
	 * Caches one row's name text and marker image.
	 */
	class ViewHolder{
		TextView textCard;
		ImageView imageSelect;
	}

}
