/*
 * Collects a new password twice and, once the entries agree, sends a signed reset request through
 * ApiHelper. The signature is built from identity fields held by AppUtility.getUserResets(). The
 * server's reply arrives later in onApiReturn under handle 242; success sets RESULT_OK and closes
 * the screen, any other result leaves it open.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.alipay.Rsa;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.push.StringUtils;

public class FindPasswordActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;
	private EditText editNewPassWord;
	private EditText editConfirmNewPassWord;
	private Button btnConfirm;
	
	private ProgressBar progressBar;
	private ApiHelper apiHelper;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_find_password;
	}

	public void findViewId(){
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		editNewPassWord = (EditText) findViewById(R.id.edit_new_password);
		editConfirmNewPassWord = (EditText) findViewById(R.id.edit_confirm_new_password);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void initData(){
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.reset_password));
		// ApiHelper is given this activity twice plus the progress bar; replies to its requests
		// are handled in onApiReturn below.
		apiHelper = new ApiHelper(this, this, progressBar);
	}
	
	public void setListener() {
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			checkData();
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, each showing its own toast: new
	 * password empty, confirmation empty, then mismatch. The emptiness checks use the raw text,
	 * but the comparison trims both, so "abc " and "abc" count as equal.
	 */
	private void checkData(){
		if(StringUtils.isEmpty(editNewPassWord.getText().toString())){
			Toast.makeText(FindPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(editConfirmNewPassWord.getText().toString())){
			Toast.makeText(FindPasswordActivity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
		}else if(!(editNewPassWord.getText().toString().trim().equals(editConfirmNewPassWord.getText().toString().trim()))){
			Toast.makeText(FindPasswordActivity.this, "两次输入的新密码不同，请重新输入", Toast.LENGTH_SHORT).show();
		}else{
			resetPassword();
		}
	}
	
	private void resetPassword(){
		
		// The request carries only a signature: the MD5 of idcard, realname and uname concatenated
		// is joined with the literal "resetpwd" and hashed again. All three values come from the
		// same AppUtility.getUserResets() source.
		String idcard = AppUtility.getUserResets().getIdcard();
		String realname = AppUtility.getUserResets().getRealname();
		String uname = AppUtility.getUserResets().getUname();
		String sign = Rsa.getMD5(Rsa.getMD5(idcard + realname + uname)+"resetpwd");
		
		// Any exception while building or sending the request is only logged, so the user sees no
		// toast in that case.
		try {
			apiHelper.resetPassword(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String text) {
		switch (handle) {
		case 242:
			// A result of 1 means success. RESULT_OK tells the caller the reset went through
			// before the screen closes. Any other value keeps the screen open so the user can
			// retry, and the server text is shown either way.
			if(result == 1){
				setResult(RESULT_OK);
				Toast.makeText(FindPasswordActivity.this, text, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(FindPasswordActivity.this, text, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
