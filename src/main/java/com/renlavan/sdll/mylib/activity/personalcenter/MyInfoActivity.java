/*
 * Shows the logged-in user's card number, name, card dates, phone, email and address, all read
 * from the cached AppUtility.user. If no user is cached, it logs in with the saved account through
 * ApiHelper, or opens LoginActivity when no account is saved. init runs findView, initData and
 * setListener in that order, because the data step fills the views that findView looks up. Replies
 * arrive in onApiReturn: a login (action 101) that succeeds, or action 141 returning 1, redraws
 * the fields. Tapping the phone row opens ChangePhoneActivity, and an OK result from it redraws
 * the fields.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.FormatUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.User;

import org.json.JSONException;

/**
 * 
 * 个人中心_个人信息页
 */

public class MyInfoActivity extends MyActivity implements View.OnClickListener {
	private ImageView btnBack; // 返回按钮
	private TextView textTitle; // 标题
	private TextView textCardNo;//卡号
	private TextView textName;//姓名/昵称
	private TextView textCardStatus;//卡状态
	private TextView textStartTime;//开卡时间
	private TextView textEndTime;//有效期
	private LinearLayout layoutChangeMobile;//修改手机号码
	private TextView textPhone;//手机号码
	private TextView textEmail;//邮箱
	private TextView textAddress;//联系地址
	/**
	 * Set by tryLogin and used in three places: as the "loginType" extra, as the request code for
	 * LoginActivity, and in onApiReturn to decide whether a successful login should redraw the
	 * fields.
	 */
	private int loginCode; 
	private final int GO_CHANGE_PHONE = 1;
	/**
	 * Built in initData before getUserInfo runs, because the login path in tryLogin calls it at
	 * once.
	 */
	ApiHelper apihelper = null;	
	private ProgressBar progress;
	@Override
	protected void init(Bundle savedInstanceState) {
		// Views must be looked up before initData, since initData sets the title and getUserInfo
		// writes into the text views.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}
	@Override
	protected int getContainerView() {
		return R.layout.activity_my_info;
	}
	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textCardNo = (TextView)findViewById(R.id.text_my_card_no);
		textName = (TextView)findViewById(R.id.text_my_info_name);
		textCardStatus = (TextView)findViewById(R.id.text_my_info_card_status);
		textStartTime = (TextView)findViewById(R.id.text_my_info_card_start_time);
		textEndTime = (TextView)findViewById(R.id.text_my_info_card_expert_time);
		layoutChangeMobile = (LinearLayout)findViewById(R.id.layout_change_mobile);
		textPhone = (TextView)findViewById(R.id.text_my_info_phone);
		textEmail = (TextView)findViewById(R.id.text_my_info_email);
		textAddress = (TextView)findViewById(R.id.text_my_info_address);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}
	private void initData() {
		getActionBar().hide();
		textTitle.setText("我的资料");
		apihelper = new ApiHelper(this,this,progress);
		getUserInfo();
	}
	/**
	 * 显示个人信息，未登录时尝试登录
	 */
	private void getUserInfo() {
		if(AppUtility.user !=null){
			User user = AppUtility.user;
			textCardNo.setText(user.getCardNumber());
			textName.setText(user.getUserDisplay());
			// Both dates go through FormatUtility to day form, while the status text is fixed as
			// valid whatever the dates are.
			String startTime = FormatUtility.stringtoDateStringInDay(user.getStartDate());
			String endTime = FormatUtility.stringtoDateStringInDay(user.getEndDate());
			textStartTime.setText(startTime);
			textEndTime.setText(endTime);
			textCardStatus.setText("有效");
			textPhone.setText(user.getUserMobile());
			textAddress.setText(user.getAddress());
			textEmail.setText(user.getUserEmail());
		}
		else{
			// Type 1 marks a login started from this screen, so onApiReturn redraws the fields
			// once it succeeds.
			tryLogin(1);
		}
	}
	/**
	 * 判断本地账号密码
	 * @param loginType
	 */
	private void tryLogin(int loginType){
		// Stored before either branch so that onLogin and the later onApiReturn both see the same
		// value.
		loginCode = loginType;
		if(AppUtility.checkMyAccount()){
			try {
				// The result comes back later through onApiReturn as action 101 and is not
				// returned here.
				apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// No saved account, so the user has to enter credentials on the login screen.
			onLogin();
		}
	}
	private void onLogin(){
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("loginType", loginCode);
		// The request code equals loginCode, so a login started by getUserInfo returns with code
		// 1, the same value as GO_CHANGE_PHONE.
		startActivityForResult(intent,loginCode);
	}
	private void setListener() {
		btnBack.setOnClickListener(this);
		layoutChangeMobile.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_change_mobile:
			Intent intent = new Intent(this,ChangePhoneActivity.class);
			startActivityForResult(intent, GO_CHANGE_PHONE);
			break;
		case R.id.btn_menu_left:
			finish();			
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onApiReturn(int action,int errorCode, String errorInfo) {
		super.onApiReturn(action, errorCode, errorInfo);
		// Action 141 with result 1 redraws the fields from the cached user.
		if(action==141&&errorCode ==1){
			getUserInfo();
		}
		if (action == 101) {//请求登录
			// Both 1 and 104 count as success, but the fields are redrawn only when loginCode is
			// 1.
			if (errorCode == 1 ||errorCode==104) {// 登陆成功
				if(1==loginCode){
					getUserInfo();
				}
			}else if(errorCode ==101){
				Toast.makeText(this, errorInfo, Toast.LENGTH_LONG).show();
				onLogin();
			}
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Login and phone change share request code 1, so every field is redrawn from
	    // AppUtility.user, which must be non-null when either screen returns OK.
	    if(requestCode == GO_CHANGE_PHONE && resultCode==RESULT_OK){
	    	getUserInfo();
	    }
	}


}
