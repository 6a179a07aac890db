/*
 * Lets the user pick one of the accounts held in the shared reset holder returned by
 * AppUtility.getUserResets(), then passes that account to ConfirmMobileNumberActivity. init sets
 * the layout, looks up the views, loads the data and attaches the listeners in that order, because
 * initData and setListener both use the views found first. A tap marks one row as selected and
 * stores its uname in the shared holder for the later reset request. A RESULT_OK that comes back
 * under request code 123 is passed up to this screen's caller, and then this screen closes.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.UserResetAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.UserReset;

import java.util.List;

/**
 * 选择重置密码的用户账号
 */
public class ChooseAndChangeCardActivity extends MyActivity implements View.OnClickListener {

	private TextView textTitle;
	private ImageView btnBack;
	private Button btnNext;
	private ListView cardList;
	private List<UserReset> userResetList;
	/**
	 * Null until a row is tapped; checkData will not move on while it is null.
	 */
	private UserReset selectUserReset;
	
	private UserResetAdapter userResetAdapter;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_choose_and_change_card;
	}

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		cardList = (ListView) findViewById(R.id.listView);
		
		btnNext = (Button) findViewById(R.id.btn_next);
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.reset_password));
		userResetList = AppUtility.getUserResets().getUserReset();
		userResetAdapter = new UserResetAdapter(this);
		cardList.setAdapter(userResetAdapter);
		// The click handler looks up userResetList by row position, so the adapter rows must keep
		// this list's order.
		userResetAdapter.setData(userResetList);
		userResetAdapter.notifyDataSetChanged();
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap is ignored when no list was loaded. Otherwise every flag is cleared before
				// the tapped one is set, so at most one row is marked, and tapping the same row
				// twice gives the same state. notifyDataSetChanged then redraws the rows with the
				// new flags.
				if (userResetList != null && userResetList.size() != 0) {
					selectUserReset = userResetList.get(position);
					AppUtility.getUserResets().setUname(selectUserReset.getUname());
					for (UserReset userReset : userResetList) {
						userReset.setSelect(false);
					}
					selectUserReset.setSelect(true);
					userResetAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			checkData();
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkData() {
		if (selectUserReset == null) {
			Toast.makeText(ChooseAndChangeCardActivity.this, "请选择要重置密码的账号", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(ChooseAndChangeCardActivity.this, ConfirmMobileNumberActivity.class);
			intent.putExtra("userReset", selectUserReset);
			// Request code 123 is matched in onActivityResult below.
			startActivityForResult(intent, 123);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			// Only a RESULT_OK is forwarded, so ConfirmIdNumberActivity, which started this screen
			// with code 123, closes too. Any other result leaves this screen open so the user can
			// choose again.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
