package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.MyMessageActivity;
import com.renlavan.sdll.mylib.data.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息: one row per notification with its text and time; an unread one is marked with a
 * dot. In delete mode each row has a select mark: the selected positions are kept in the select
 * map and the ids of the selected notifications in the delete list, both shared with the screen,
 * which also hears when every row or no longer every row is selected.
 */
public class MyMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private MyMessageActivity activity;
	private List<Notification> msgData;
	/**
	 * Per-position selection. A missing entry means not selected.
	 */
	private Map<Integer, Boolean> selectView = new HashMap<Integer, Boolean>();
	private List<Long> deleteList = new ArrayList<Long>();
	private boolean isDelete = false;
	private GradientDrawable unreadDot;

	public MyMsgAdapter(Context context, MyMessageActivity activity) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		unreadDot = new GradientDrawable();
		unreadDot.setShape(GradientDrawable.OVAL);
		unreadDot.setColor(0xFFF83838);
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		unreadDot.setSize(size, size);
	}

	public void setData(List<Notification> msgData) {
		this.msgData = msgData;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * The live map the adapter reads, not a copy.
	 */
	public Map<Integer, Boolean> getSelectView() {
		return selectView;
	}

	/**
	 * The live list of selected notification ids, not a copy.
	 */
	public List<Long> getDeleteList() {
		return deleteList;
	}

	@Override
	public int getCount() {
		return msgData == null ? 0 : msgData.size();
	}

	@Override
	public Object getItem(int position) {
		return msgData == null ? null : msgData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_msg_item, null);
			holder = new ViewHolder();
			holder.imageStatus = (ImageView) convertView.findViewById(R.id.image_msg_status);
			holder.textMessage = (TextView) convertView.findViewById(R.id.text_message_item);
			holder.textDate = (TextView) convertView.findViewById(R.id.text_message_date_item);
			holder.btnDelete = (ImageView) convertView.findViewById(R.id.image_msg_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Notification noti = msgData.get(position);
		String title = noti.getNotiTitle();
		holder.textMessage.setText(title == null || title.equals("") ? noti.getNotiMsg() : title);
		holder.textDate.setText(noti.getNotiTime());
		// 未读消息显示红点
		if (noti.getRead() == 0) {
			holder.imageStatus.setImageDrawable(unreadDot);
			holder.imageStatus.setVisibility(View.VISIBLE);
		} else {
			holder.imageStatus.setVisibility(View.INVISIBLE);
		}

		if (isDelete) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			Boolean selected = selectView.get(position);
			holder.btnDelete.setImageResource(selected != null && selected
					? R.drawable.icon_delete_select : R.drawable.icon_delete_normal);
			// The listener is rebound on every bind so it toggles the position shown now.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Boolean isSelect = selectView.get(position);
					if (isSelect != null && isSelect) {
						selectView.put(position, false);
						deleteList.remove(noti.getNotiID());
						holder.btnDelete.setImageResource(R.drawable.icon_delete_normal);
					} else {
						selectView.put(position, true);
						deleteList.add(noti.getNotiID());
						holder.btnDelete.setImageResource(R.drawable.icon_delete_select);
					}
					// With every row selected the screen's button offers "cancel all".
					activity.setBtnSelectAllText(deleteList.size() < getCount());
				}
			});
		} else {
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnDelete.setOnClickListener(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageStatus;// 未读标记
		TextView textMessage;// 消息
		TextView textDate;// 时间
		ImageView btnDelete;// 删除选择
	}
}
