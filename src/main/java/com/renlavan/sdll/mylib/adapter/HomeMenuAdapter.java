/*
 * Fills a grid from a list of menu entries given through setData, with a null list counting as
 * zero cells. getView inflates the cell layout once and keeps its icon and name views in a
 * ViewHolder stored as the tag. On every bind it sets both views from the entry at that position.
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
import com.renlavan.sdll.mylib.mo.HomeMenuMo;

import java.util.List;

/**
 * 首页菜单: one grid cell per menu entry, its icon above its name.
 */
public class HomeMenuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HomeMenuMo> menuList;

	public HomeMenuAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<HomeMenuMo> menuList) {
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList == null ? null : menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the inflater does not apply the layout parameters
			// declared on the cell's root in the XML.
			convertView = inflater.inflate(R.layout.layout_home_menu_item, null);
			holder = new ViewHolder();
			holder.imageMenu = (ImageView) convertView.findViewById(R.id.item_image_home_menu);
			holder.textMenuName = (TextView) convertView.findViewById(R.id.item_text_home_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeMenuMo menu = menuList.get(position);
		// The entry's id is used directly as a drawable resource id for the icon, so each entry's
		// id must name a drawable.
		holder.imageMenu.setImageResource(menu.getId());
		holder.textMenuName.setText(menu.getMenuName());
		return convertView;
	}

	class ViewHolder {
		ImageView imageMenu;// 菜单图标
		TextView textMenuName;// 菜单名
	}
}
