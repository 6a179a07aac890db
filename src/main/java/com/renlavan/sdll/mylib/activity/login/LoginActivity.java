/*
 * Drives the login screen: it fills the form from saved preferences, checks the input, sends the
 * login request through ApiHelper and reacts to the replies that arrive in onApiReturn. A login
 * reply with status 1 or 104 saves the username list and goes to postCallback. Status 1 also
 * stores the encrypted password. postCallback then sends the user to registration, shows a
 * warning, or issues the can-order request. Reply code 191 closes the screen through finishLogin,
 * whose exit depends on the loginType and slider extras read in init. The login button stays
 * disabled from the moment the request is sent until the login reply arrives.
 */
package com.renlavan.sdll.mylib.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CipherUtil;
import com.renlavan.mylib.util.HandlerSliderUtil;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ConfirmIdNumberActivity;
import com.renlavan.sdll.mylib.adapter.UsernameAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SliderMo;
import com.renlavan.sdll.mylib.push.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends MyActivity implements View.OnClickListener {

	private AutoCompleteTextView editUserName;
	private EditText editPasswrod;
	private ApiHelper apihelper;
	private Button btnLogin;
	private TextView btnForgotPwd;
	private ProgressBar progress;
	/**
	 * Set from the loginType extra. It stays -1 when the extra is absent, which falls to the
	 * default branch of finishLogin.
	 */
	private int type = -1;
	/**
	 * Used only by the 1000 branch of finishLogin. It is null when no slider extra was passed.
	 */
	private SliderMo slider;
	private ImageView imageOtherLogin;
	private LinearLayout layoutHuihu;
	private TextView textLoginDes;

	private static final int REQUEST_REGISTER = 1;
	/**
	 * Copied from AppUtility.prefRegister on each successful login reply. A value of 1 lets a
	 * status-1 user go on to registration instead of only being warned.
	 */
	private int prefRegister = 0;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		Intent intent = getIntent();
		if (intent.hasExtra("loginType")) {
			type = intent.getIntExtra("loginType", -1);
		}
		if(intent.hasExtra("slider")){
			slider = (SliderMo)intent.getSerializableExtra("slider");
		}
		// findView must run before initData and setListener, since both use the view fields it
		// assigns.
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_login_new;
	}

	private void findView() {
		editUserName = (AutoCompleteTextView) findViewById(R.id.edit_user_name);
		editPasswrod = (EditText) findViewById(R.id.edit_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnForgotPwd = (TextView) findViewById(R.id.btn_forgot_password);
		imageOtherLogin = (ImageView) findViewById(R.id.image_huihu);
		layoutHuihu = (LinearLayout) findViewById(R.id.layout_huihu);
		textLoginDes = (TextView) findViewById(R.id.text_login_des);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, progress);
		String email = PrefUtility.get("login.username", "");
		editUserName.setText(email);
		// The adapter starts offering saved usernames after a single typed character.
		editUserName.setThreshold(1);
		textLoginDes.setText(AppUtility.getMetadataConfig().getLoginDesc());
		// The adapter gets a new list built from the saved username set, not the set itself.
		UsernameAdapter adapter = new UsernameAdapter(this, new ArrayList<String>(PrefUtility.get("usernameList") ), 6 );
		editUserName.setAdapter(adapter );
		editPasswrod.setText("");
		// The extra login entry stays hidden unless the metadata config carries an isOpen value
		// other than 0. With no such config, isOpen stays 0 and the entry is hidden.
		int isOpen = 0;
		if(AppUtility.getMetadataConfig().getHuihuOpen() != null){
			isOpen = (Integer) AppUtility.getMetadataConfig().getHuihuOpen().get("isOpen");
		}
		if(isOpen == 0){
			layoutHuihu.setVisibility(View.GONE);
		}else {
			layoutHuihu.setVisibility(View.VISIBLE);
		}
	}

	private void requestLogin(String userName,String password) {
		try {
			apihelper.startLoginApi(userName, password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 登录请求命令响应
	 * 
	 * @param isSuccess
	 *            是否登录成功
	 * @param msg
	 *            错误信息
	 */
	private void postCallback(boolean isSuccess, String msg) {
		progress.setVisibility(View.GONE);
		if (isSuccess) {
			// A successful login whose user status is "1" does not finish here. With prefRegister
			// 1 the user goes to registration; otherwise only a warning toast is shown and the
			// screen stays open.
			if ("1".equals(AppUtility.user.getStatus())) {
				if (prefRegister == 1) {
					handleRegister();
					Log.e("postCallback", "============================");
				} else {
					Toast.makeText(this, "您还不是书香园区的用户，请去联系开通。",
							Toast.LENGTH_LONG).show();
				}
			} else {
				doLoginSuccess();
			}
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// When registration returns RESULT_OK, the flow continues exactly as after a normal
		// successful login.
		case REQUEST_REGISTER:
			if (Activity.RESULT_OK == resultCode) {
				doLoginSuccess();
			}
			break;
		// 34 is the request code used for the third-party login screen. Its RESULT_OK ends this
		// screen at once with RESULT_OK, without sending the can-order request.
		case 34:
			if(Activity.RESULT_OK == resultCode){
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void handleRegister() {
		Intent intent = new Intent(this, RegisterVerificationActivity.class);
		// The name is trimmed here, unlike in checkData and onApiReturn.
		intent.putExtra("username", editUserName.getText().toString().trim());
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	private void doLoginSuccess() {
		requestGetCanOrder();
	}

	private void finishLogin() {
		// Every listed type and the default set RESULT_OK and finish. Only 1000 differs: it opens
		// the slide view for slider and finishes without setting a result.
		switch (type) {
		case 1:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 2:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 3:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 4:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 5:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 9:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 10:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 11:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 14:
			LogUtil.e("doLoginSuccess", "====================GO_BOOK_DETAILS_COMMENT=====================");
			setResult(RESULT_OK);
			finish();
			break;
		case 19:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 20:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 30:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 40:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 1000:
			HandlerSliderUtil.goSlideView(this, slider);
			finish();
			break;
		default:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	private void checkData() {
		// The checks run in order and stop at the first failure, focusing the field at fault. For
		// example, the password "abc" has length 3 and is rejected by the 4-character minimum.
		Utils.hideKeyboard(this);
		String userName = editUserName.getText().toString();
		String password = editPasswrod.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(LoginActivity.this, "请输入登录名", Toast.LENGTH_SHORT).show();
			editUserName.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			editPasswrod.requestFocus();
			return;
		}

		if (password.length() < 4) {
			Toast.makeText(LoginActivity.this, "密码长度至少为4位", Toast.LENGTH_SHORT).show();
			editPasswrod.requestFocus();
			return;
		}

		requestLogin(userName,password);
		// The button stays disabled until onApiReturn receives reply 101, which re-enables it for
		// both success and failure.
		btnLogin.setClickable(false);


	}

	private void setRemember() {
		String userName = editUserName.getText().toString();
		final String password = editPasswrod.getText().toString();
		// The auto-login flag and username are stored before encryption, so they are saved even if
		// encryption fails.
		PrefUtility.put("login.auto", "1");
		PrefUtility.put("login.username", userName);
		
   	 // 对登录密码加密保存
   	  String encryptingCode = null;
   	  try {
   	   SecretKeySpec k = new SecretKeySpec(CipherUtil.MYSEED.getBytes(), "AES");
   	   Cipher c = Cipher.getInstance("AES");
   	   c.init(Cipher.ENCRYPT_MODE, k);
   	   byte[] encryptedData = c.doFinal(password.getBytes("UTF-8")); // 设定编码
   	   encryptingCode = new String(Hex.encodeHex(encryptedData));
   	  } catch (InvalidKeyException e) {
   	   e.printStackTrace();
   	  } catch (NoSuchAlgorithmException e) {
   	   e.printStackTrace();
   	  } catch (NoSuchPaddingException e) {
   	   e.printStackTrace();
   	  } catch (IllegalBlockSizeException e) {
   	   e.printStackTrace();
   	  } catch (BadPaddingException e) {
   	   e.printStackTrace();
   	  } catch (UnsupportedEncodingException e) {
   	   e.printStackTrace();
   	  }
   	  
		if (encryptingCode != null ) {

   	   PrefUtility.put("login.password", encryptingCode);
		}
		
	}



	@Override
	public void onApiReturn(int api, int status, String calledMethod) {
		super.onApiReturn(api, status, calledMethod);
		switch (api) {
		case 101:
			btnLogin.setClickable(true);
			// Status 1 and 104 both count as success, but only status 1 calls setRemember. Any
			// other status clears the saved auto-login flag, username and password before
			// reporting the failure message.
			if (status == 1 || status == 104) {
				prefRegister = AppUtility.prefRegister;
				if (status == 1) {
					setRemember();
				}
				// The untrimmed typed name is added to the saved set only if it is not already
				// present, and the set is then written back.
				Set<String> usernameList = PrefUtility.get("usernameList");
				String name = editUserName.getText().toString(); 
				if (!usernameList.contains(name)) {
					usernameList.add(name);
				}
				PrefUtility.put("usernameList", usernameList);
				postCallback(true, calledMethod);
			} else {
				PrefUtility.put("login.auto", "0");
				PrefUtility.put("login.username", "");
				PrefUtility.put("login.password", "");
				postCallback(false, calledMethod);
			}
			break;
		// Reply 191 ends the screen through finishLogin, whose branch depends on type.
		case 191:
			finishLogin();
			break;
		}
	}

	private void setListener() {
		btnLogin.setOnClickListener(this);
		btnForgotPwd.setOnClickListener(this);
		imageOtherLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			checkData();
			break;
		// The forgot-password screen is started without waiting for a result. The third-party
		// login, by contrast, uses request code 34, which onActivityResult handles.
		case R.id.btn_forgot_password:
			Intent intent = new Intent(this,ConfirmIdNumberActivity.class);
			startActivity(intent);
			break;
		case R.id.image_huihu:
			Intent otherLoginIntent = new Intent(this, ThirdLoginActivity.class);
			startActivityForResult(otherLoginIntent, 34);
			break;
		default:
			break;
		}

	}
	/**
	 * 获取是否能订阅
	 */
	private void requestGetCanOrder() {
		// A JSONException from the request is only printed, and nothing further happens in this
		// method.
		try {
			apihelper.requestGetCanOrder();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
