/*
 * Shows one feedback entry passed in through the launching Intent: its question text, the reply,
 * the creation time formatted as yyyy-MM-dd HH:mm, and an optional picture. init binds the views,
 * fills them from the entry, then registers clicks for the thumbnail, the close icon and the back
 * button. Tapping the thumbnail swaps it for the picture frame, and the close icon swaps them
 * back.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.FormatUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.FeedbackReply;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FeedBackDetailActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private ImageView imageJietu;
	private FrameLayout layoutPic;
	private ImageView imagePic;
	private ImageView imageDelete;
	private TextView textReplyTitle;
	private TextView textDetails;
	private TextView textTime;
	private TextView textTitle;
	/**
	 * Read from the "feedback" Serializable extra in initData; the launching Intent must carry it,
	 * because every text field is filled from it with no check.
	 */
	private FeedbackReply feedbackReply;

	@Override
	protected void init(Bundle savedInstanceState) {
		// setContentView must come first so the ids resolve in this layout; initData and
		// setListener both use the fields that findView assigns, so this order is required.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_feed_back_detail;
	}

	private void findView() {
		this.btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		this.textTitle = (TextView) findViewById(R.id.text_title);
		this.textReplyTitle = (TextView) findViewById(R.id.text_feedback_title);
		this.textDetails = (TextView) findViewById(R.id.text_feedback_details);
		this.textTime = (TextView) findViewById(R.id.text_feedback_time);
		this.imageJietu = (ImageView) findViewById(R.id.image_jietu);
		this.imagePic = (ImageView) findViewById(R.id.image_pic);
		this.layoutPic = (FrameLayout) findViewById(R.id.layout_pic);
		this.imageDelete = (ImageView) findViewById(R.id.image_delete);
	}

	private void initData() {
		getActionBar().hide();

		this.textTitle.setText("问题反馈详情");

		this.feedbackReply = (FeedbackReply) getIntent().getSerializableExtra(
				"feedback");
		this.textReplyTitle.setText(feedbackReply.getQuestiondesc());
		this.textDetails.setText(feedbackReply.getReply());
		this.textTime.setText(FormatUtility.dateFormat(
				feedbackReply.getCreattime(), "yyyy-MM-dd HH:mm"));
		// The picture is optional: with an empty picurl neither image view is loaded. Otherwise
		// the format string is the configured base image URL followed by %s, so the result is that
		// base URL with picurl appended.
		if (!StringUtils.isEmpty(feedbackReply.getPicurl())) {
			String imgUrl = String.format(AppUtility.getMetadataConfig()
					.getBaseImageUrl()
					+ "%s", feedbackReply.getPicurl());
			// The same URL feeds both the thumbnail and the picture frame, so whichever one
			// onClick makes visible already has the image.
			ImageLoader.getInstance().displayImage(imgUrl, this.imagePic,
					ImageLoadUtils.getOptions());
			ImageLoader.getInstance().displayImage(imgUrl, this.imageJietu,
					ImageLoadUtils.getOptions());
		}

	}

	private void setListener() {
		imageJietu.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		imageDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two cases mirror each other, so after either tap exactly one of the picture frame
		// and the thumbnail is visible.
		case R.id.image_jietu:
			layoutPic.setVisibility(View.VISIBLE);
			imageJietu.setVisibility(View.GONE);
			break;
		case R.id.image_delete:
			layoutPic.setVisibility(View.GONE);
			imageJietu.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}

	}
}
