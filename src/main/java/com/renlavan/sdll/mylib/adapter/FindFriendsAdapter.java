/*
 * Provides a fixed list of ten friend rows, each inflated from layout_find_book_friends_item.
 * getView only inflates or reuses a row and caches its header image and text views in a ViewHolder
 * set as the tag. It writes no text or image, so each row shows whatever the layout itself holds.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.mylib.view.RoundImageView;
import com.renlavan.sdll.mylib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找朋友adapter
 */
public class FindFriendsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    Map<Integer, Boolean> selectRecord = new HashMap<>();

    public FindFriendsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is constant at ten and does not depend on any data.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing items, so every position gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.layout_find_book_friends_item, null);
            holder = new ViewHolder();
            holder.imageHeader = (RoundImageView) convertView.findViewById(R.id.image_friends_photo);
            holder.textStudyName = (TextView) convertView.findViewById(R.id.text_friends_study_name);
            holder.textBookCount = (TextView) convertView.findViewById(R.id.text_friends_book_count);
            holder.textDistance = (TextView) convertView.findViewById(R.id.text_friends_study_distance);
            holder.textLocation = (TextView) convertView.findViewById(R.id.text_friends_study_location);
            holder.textDis = (TextView) convertView.findViewById(R.id.text_friends_study_dis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Holds the row's views found once at inflation, so reused rows skip the lookups.
     */
    class ViewHolder {
        RoundImageView imageHeader;
        TextView textStudyName;
        TextView textBookCount;
        TextView textDistance;
        TextView textLocation;
        TextView textDis;
    }
}
