/*
 * Shows StudyInfo entries as rows with a picture, name, book count, description, distance,
 * location, and an optional follower count and collect icon. Three flags set by callers choose
 * what each row shows: setIsCollect reveals the collect icon, setShowDistance the distance text
 * and icon, and setFindMode the follower count. Tapping the collect icon passes that row's entry
 * and position to the DeleteFavListener given to the two-argument constructor. getView reuses rows
 * through a ViewHolder kept as the tag and sets the visibility of every toggled view on each bind,
 * so recycled rows stay correct.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.view.CircleImageView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.StudyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

/**
 * 找书店适配器
 */
public class FindStudyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<StudyInfo> studyList;

    /**
     * By default the collect icon is hidden while distance and follower count are shown, until the
     * setters change them.
     */
    private boolean isCollect = false;

    /**
     * Receives collect-icon taps; only the two-argument constructor sets it.
     */
    private DeleteFavListener deleteFavListener;
    //是否显示距离
    private boolean isShowDistance = true;

    // 是否显示粉丝数
    private boolean isFindMode = true;

    public FindStudyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public FindStudyAdapter(Context context, DeleteFavListener deleteFavListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.deleteFavListener = deleteFavListener;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
        return studyList == null ? 0 : studyList.size();
    }

    @Override
    public Object getItem(int position) {
        return studyList == null ? null : studyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<StudyInfo> studyList) {
        this.studyList = studyList;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public void setShowDistance(boolean showDistance) {
        isShowDistance = showDistance;
    }

    public void setFindMode(boolean findMode) {
        isFindMode = findMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_find_study, null);
            holder = new ViewHolder();
            holder.imageStudy = (CircleImageView) convertView.findViewById(R.id.item_image_study);
            holder.textStudyName = (TextView) convertView.findViewById(R.id.item_text_study_name);
            holder.textStudyBookNum = (TextView) convertView.findViewById(R.id.item_text_study_number);
            holder.textStudyDis = (TextView) convertView.findViewById(R.id.item_study_distance);
            holder.textStudyLocation = (TextView) convertView.findViewById(R.id.item_tex_study_list_location);
            holder.textStudyContent = (TextView) convertView.findViewById(R.id.item_text_study_dis);
            holder.imgeCollect = (ImageView) convertView.findViewById(R.id.btn_collect_study_item);
            holder.imgeDistance = (ImageView) convertView.findViewById(R.id.image_study_distance);
            holder.textStudyAttention = (TextView) convertView.findViewById(R.id.item_text_study_attention);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String sImage = studyList.get(position).getPic();
        // Any non-empty picture path is loaded from the base URL plus the path; unlike the book
        // adapters, no leading "/" is required.
        if (sImage != null && !sImage.equals("")) {
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            Log.e("imgUrl", imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, holder.imageStudy, ImageLoadUtils.getOptions());
        } else {
            // Cancels any load still pending on this recycled image view, so a late image from an
            // earlier row cannot replace the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageStudy);
            holder.imageStudy.setImageResource(R.drawable.no_img);
        }
        // 是否显示收藏按钮
        if (isCollect) {
            holder.imgeCollect.setVisibility(View.VISIBLE);
        } else {
            holder.imgeCollect.setVisibility(View.GONE);
        }
        // 某些界面不显示距离
        if (isShowDistance) {
            holder.textStudyDis.setVisibility(View.VISIBLE);
            holder.imgeDistance.setVisibility(View.VISIBLE);

        } else {
            holder.textStudyDis.setVisibility(View.GONE);
            holder.imgeDistance.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind and captures this call's position, so a
        // recycled icon reports the row it now shows.
        holder.imgeCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavListener.deleteFav(studyList.get(position), position);
            }
        });
        holder.textStudyName.setText(studyList.get(position).getLibname());
        String studyBookNum;
        // When StringUtils.isEmpty reports the count empty, 0 is used, so the text reads "0本";
        // otherwise the count is shown with 本 appended, e.g. "12本".
        if (StringUtils.isEmpty(studyList.get(position).getNum())) {
            studyBookNum = "0";
        } else {
            studyBookNum = studyList.get(position).getNum();
        }
        holder.textStudyBookNum.setText(studyBookNum + "本");
        holder.textStudyContent.setText(studyList.get(position).getDescription());
        holder.textStudyDis.setText(studyList.get(position).getDistance());
        // The location is the city and the region joined with no separator.
        holder.textStudyLocation.setText(studyList.get(position).getCity() + studyList.get(position).getRegion());

        // The follower line, prefixed with 粉丝数:, is shown only in find mode and hidden otherwise.
        if (isFindMode) {
            holder.textStudyAttention.setVisibility(View.VISIBLE);
            holder.textStudyAttention.setText("粉丝数:" + studyList.get(position).getBeAttentionNum());
        } else {
            holder.textStudyAttention.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views found once at inflation, so reused rows skip the lookups.
     */
    class ViewHolder {
        CircleImageView imageStudy;
        TextView textStudyName;
        TextView textStudyBookNum;
        TextView textStudyDis;
        TextView textStudyLocation;
        TextView textStudyContent;
        ImageView imgeCollect;
        ImageView imgeDistance;
        TextView textStudyAttention;
    }

    /**
     * Called when a row's collect icon is tapped, with that row's entry and its position.
     */
    public interface DeleteFavListener {
        void deleteFav(StudyInfo study, int postion);
    }
}
