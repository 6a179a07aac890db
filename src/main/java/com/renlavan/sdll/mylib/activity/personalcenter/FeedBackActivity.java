/*
 * Hosts two feedback fragments in R.id.container and switches between them with two buttons, which
 * also swap their backgrounds and text colours. doSwitch builds a new fragment on every switch and
 * replaces the contents of the container. A "type" extra of "kan" opens on the viewing fragment;
 * otherwise the writing fragment is shown. Activity results are forwarded to the writing fragment.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈界面，使用Fragment，可以使用Fragment得替换功能
 */
public class FeedBackActivity extends MyActivity implements View.OnClickListener {
	// 返回按钮
	private ImageView btnBack;
	// 标题
	private TextView textTitle;
	// 写反馈
	private Button btnWrite;
	// 看反馈
	private Button btnSee;
	private List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Holds the most recently created writing fragment. It keeps its value after switching away
	 * and is the target of onActivityResult.
	 */
	private WriteFeedBackFragment writeFeedBackFragment;
	private SeeFeedbackFragment seeFeedbackFragment;

	private static final int WRITE_FEEDBACK = 1;
	private static final int SEE_FEEDBACK = 2;

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnWrite = (Button) findViewById(R.id.btn_write);
		btnSee = (Button) findViewById(R.id.btn_see);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnWrite.setOnClickListener(this);
		btnSee.setOnClickListener(this);
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText("联系我们");
		// This runs before the type check, so writeFeedBackFragment is always set before
		// onActivityResult can forward to it.
		doSwitch(WRITE_FEEDBACK);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("type")) {
			String type = intent.getStringExtra("type");
			// "xie" keeps the writing fragment that was just shown.
			if ("xie".equals(type)) {
			} else if ("kan".equals(type)) {
				btnWrite.setBackgroundResource(R.drawable.btn_feedback_eft_normal_bg);
				btnSee.setBackgroundResource(R.drawable.btn_feedback_right_select);
				btnSee.setTextColor(getResources().getColor(R.color.white));
				btnWrite.setTextColor(getResources().getColor(R.color.color_59d477));
				doSwitch(SEE_FEEDBACK);
			}
		}
		// These lines run for every type, after the branch above.
		btnSee.setVisibility(View.VISIBLE);
		btnWrite.setBackgroundResource(R.drawable.btn_feedback_left_select);
		btnWrite.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			FeedBackActivity.this.finish();
			break;
		case R.id.btn_write:
			btnWrite.setBackgroundResource(R.drawable.btn_feedback_left_select);
			btnSee.setBackgroundResource(R.drawable.btn_feedback_right_normal_bg);
			btnWrite.setTextColor(getResources().getColor(R.color.white));
			btnSee.setTextColor(getResources().getColor(R.color.color_59d477));
			doSwitch(WRITE_FEEDBACK);
			break;
		case R.id.btn_see:
			btnWrite.setBackgroundResource(R.drawable.btn_feedback_eft_normal_bg);
			btnSee.setBackgroundResource(R.drawable.btn_feedback_right_select);
			btnSee.setTextColor(getResources().getColor(R.color.white));
			btnWrite.setTextColor(getResources().getColor(R.color.color_59d477));
			doSwitch(SEE_FEEDBACK);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call creates a new fragment instance, so a fragment shown earlier is not reused across
	 * switches; commit schedules the replacement instead of running it at once.
	 */
	private void doSwitch(int type) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (type) {
		case WRITE_FEEDBACK:
			writeFeedBackFragment = new WriteFeedBackFragment();
			fragmentTransaction.replace(R.id.container, writeFeedBackFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;
		case SEE_FEEDBACK:
			seeFeedbackFragment = new SeeFeedbackFragment();
			fragmentTransaction.replace(R.id.container, seeFeedbackFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			break;

		}
	}

	/**
	 * Public, so that other code can trigger the same fragment switch and button styling as a tap
	 * on the view button.
	 */
	public void mockBtnSeeClick() {
		btnSee.performClick();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to the writing fragment, even when the
		// viewing fragment is the one on screen.
		writeFeedBackFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// initData uses the views bound by findViewId, so the calls must stay in this order.
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.fragment_feed_back;
	}

}
