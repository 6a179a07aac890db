/*
 * Lists book comments, each row showing a star rating, a source-and-date line, the book title and
 * the comment text. getView binds each Comment from the list given to setData. A comment with a
 * non-blank Douban URL shows an arrow, and tapping its row opens DoubanCommentDetailActivity with
 * the Comment passed as a serializable extra. Taps on other comments do nothing.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlavan.mylib.util.DateUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.DoubanCommentDetailActivity;
import com.renlavan.sdll.mylib.data.Comment;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 书评列表视图适配器
 */
public class BookCommonAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Set by setData, and a null list makes the adapter empty. setData does not refresh the view,
	 * so the caller must.
	 */
	private List<Comment> commentList;

	public BookCommonAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<Comment> commentList) {
		this.commentList = commentList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList == null ? null : commentList.get(position);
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
			convertView = inflater.inflate(R.layout.layout_book_comment_item,
					null);
			holder = new ViewHolder();
			holder.scalRating = (RatingBar) convertView
					.findViewById(R.id.item_rating_book_common);
			holder.textBookCommonInfo = (TextView) convertView
					.findViewById(R.id.item_text_book_common_info);
			holder.textBookCommonTitle = (TextView) convertView
					.findViewById(R.id.item_text_boom_common_title);
			holder.textBookCommonContent = (TextView) convertView
					.findViewById(R.id.item_text_boom_common_content);
			holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
			holder.imageArrow = (ImageView) convertView.findViewById(R.id.image_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 评分
		holder.scalRating.setRating(commentList.get(position).getGrade() == null ? 0 : (commentList.get(position).getGrade().floatValue() / 2));
		// The grade is halved for the five-star bar; for example, grade 7 gives 3.5 stars, and a
		// null grade gives 0. The bar is disabled so that it only displays the rating.
		holder.scalRating.setEnabled(false);
		// 用户来自"---"关于什么什么书的评价
		String commentTime = DateUtils
				.changDateFormat(commentList.get(position).getCommentTime(),
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		// The comment time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", so only the
		// date part is kept. The line shows 来自 followed by the user's display name and that date.
		holder.textBookCommonInfo.setText("来自  "
				+ commentList.get(position).getUserDisplayName() + " - "
				+ commentTime);
		// 书友评:...
		holder.textBookCommonTitle.setText(commentList.get(position).getBookName());
		// 书友评内容
		holder.textBookCommonContent.setText(commentList.get(position)
				.getComments());
		//豆瓣评论有详情跳转，其他评论无
		if(!StringUtils.isBlank(commentList.get(position).getDoubanUrl())){
			holder.imageArrow.setVisibility(View.VISIBLE);
		}else{
			holder.imageArrow.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row opens the comment at its current
		// position. The URL is checked again at tap time, so rows without one ignore taps.
		holder.layoutComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isBlank(commentList.get(position).getDoubanUrl())){
					Intent intent = new Intent(context, DoubanCommentDetailActivity.class);
					// The whole Comment is passed under the key "doubanComment", so the detail
					// screen must read it back with that key.
					intent.putExtra("doubanComment", (Serializable) commentList.get(position));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and kept as its tag.
	 */
	class ViewHolder {
		LinearLayout layoutComment;
		RatingBar scalRating;
		TextView textBookCommonInfo;
		TextView textBookCommonTitle;
		TextView textBookCommonContent;
		ImageView imageArrow;
	}
}
