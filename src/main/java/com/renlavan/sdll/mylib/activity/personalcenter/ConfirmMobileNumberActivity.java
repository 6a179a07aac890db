/*
 * Final step of the password reset. It shows the chosen account's phone number masked and asks the
 * user to type it again. Once the typed number matches, it requests an SMS code, then checks the
 * code, then sends a reset request signed from the ID number, name and uname kept in AppUtility's
 * shared holder. ApiHelper answers through onApiReturn: handle 238 unlocks the confirm button,
 * success on 241 calls resetPassword, and 242 carries the reset outcome. A successful reset sets
 * RESULT_OK and closes after its dialog is dismissed, which lets the earlier screens close too.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.UserReset;
import com.renlavan.sdll.mylib.push.StringUtils;

public class ConfirmMobileNumberActivity extends MyActivity implements View.OnClickListener {

	private TextView textTitle;
	private TextView textPhoneNumber;
	private EditText editPhoneNumber;
	private EditText editVerifyCode;
	private Button btnVerifyCode;
	private Button btnConfirm;
	private TextView textChangeMobile;
	private ImageView btnBack;
	private ProgressBar progressBar;
	
	/**
	 * Read from the "userReset" extra that ChooseAndChangeCardActivity puts in; stays null if the
	 * extra is absent.
	 */
	private UserReset selectUserReset;
	private ApiHelper apiHelper;
	
	/**
	 * Runs for 30 s with one tick per second and keeps the SMS button disabled while it runs. The
	 * label shows whole seconds left; for example, 29500 ms left gives 29500/1000 = 29. It touches
	 * btnVerifyCode, so it is only started from a click, after findViewId has run.
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnVerifyCode.setEnabled(false);
			btnVerifyCode.setText("获取验证码("+millisUntilFinished/1000 +")");
		}
		@Override
		public void onFinish() {
			btnVerifyCode.setEnabled(true);
			btnVerifyCode.setText("获取验证码");
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findViewId();
		initData();
		setListener();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_confirm_mobile_number;
	}

	@Override
	public void onDestroy() {
		// Cancelling stops any pending ticks from updating the button after the screen is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	public void findViewId() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		editPhoneNumber = (EditText) findViewById(R.id.edit_phone_number);
		editVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
		btnVerifyCode = (Button) findViewById(R.id.btn_get_verify_code);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		textChangeMobile = (TextView) findViewById(R.id.text_change_phone);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.reset_password));
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("userReset")) {
				// The cast requires UserReset to be Serializable, matching the putExtra call on
				// the previous screen.
				selectUserReset = (UserReset) intent.getSerializableExtra("userReset");
			}
		}
		if (selectUserReset != null) {
			textPhoneNumber.setText(getSecertNumber(selectUserReset.getUmob()));
		}
		apiHelper = new ApiHelper(ConfirmMobileNumberActivity.this, this, progressBar);
		// Confirm starts disabled with this background; only a successful 238 reply switches it to
		// the other background and enables it.
		btnConfirm.setBackground(getResources().getDrawable(R.drawable.bg_round_color_cccccc));
		btnConfirm.setEnabled(false);
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnVerifyCode.setOnClickListener(this);
		textChangeMobile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			if (StringUtils.isEmpty(editPhoneNumber.getText().toString())) {
				Toast.makeText(ConfirmMobileNumberActivity.this, "请先核对手机号码", Toast.LENGTH_SHORT).show();
			} else if (!editPhoneNumber.getText().toString().trim().equals(selectUserReset.getUmob())) {
				Toast.makeText(ConfirmMobileNumberActivity.this, "输入的手机号码不匹配", Toast.LENGTH_SHORT).show();
			} else {
				// Confirm is locked again and the countdown starts before the request goes out, so
				// the SMS button stays locked for 30 s even if sending throws.
				btnConfirm.setEnabled(false);
				timer.start();
				sendSmsVerifyCode(selectUserReset.getUmob());
			}
			break;
		case R.id.text_change_phone:
			// Only shows an information dialog; no state changes.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertdialog);
			builder.setTitle("书香园区")
				.setMessage("请电话联系55501234")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			break;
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

	private void checkData() {
		if (StringUtils.isEmpty(editVerifyCode.getText().toString())) {
			Toast.makeText(ConfirmMobileNumberActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			// Stays disabled through a successful 241 reply. It is re-enabled by a failed 241
			// reply or by any 242 reply, which blocks duplicate checks in between.
			btnConfirm.setEnabled(false);
			verifyCode();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String string) {
		switch (handle) {
		case 238: 
			if (result == 1) {
				btnConfirm.setBackground(getResources().getDrawable(R.drawable.bg_round_color_14c972));
				btnConfirm.setEnabled(true);
			} else {
				Toast.makeText(ConfirmMobileNumberActivity.this, string, Toast.LENGTH_SHORT).show();
			}
			break;
		case 241: 
			// A successful 241 reply leads straight to resetPassword, with confirm still disabled
			// until the 242 reply.
			if (result == 1) {
				resetPassword();
			} else {
				btnConfirm.setEnabled(true);
				Toast.makeText(ConfirmMobileNumberActivity.this, string, Toast.LENGTH_SHORT).show();
			}
			break;
		case 242: 
			btnConfirm.setEnabled(true);
			if (result == 1) {
				// The result is set before the dialog appears, but the screen finishes only when
				// the dialog button is pressed.
				setResult(Activity.RESULT_OK);
				new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle("书香园区")
				.setMessage(string)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.show();
			} else {
				new AlertDialog.Builder(this, R.style.alertdialog)
				.setTitle("书香园区")
				.setMessage(string)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;
		default:
			break;
		}
	}
	
	// Masks the middle digits of the phone number with "x"
	private String getSecertNumber(String number) {
		// Strings shorter than 11 characters come back unchanged. For an 11-digit number such as
		// 12345678901, the first 7 characters are kept, indexes 7 to 9 become x, and the character
		// at index 10 ends the string: 1234567xxx1.
		if (number.length() >= 11) {
			String subStr = number.substring(0, 7);
			String replaceX = "";
			int size=number.length();
			for (int i = 7; i < (size - 1); i++) {
				String x = String.valueOf(number.charAt(i));
				String newStr = x.replaceAll(x, "x");
				replaceX += newStr;
			}
			number = subStr + replaceX + number.substring(10, 11);
		} 
		return number;
	}
	
	private void sendSmsVerifyCode(String verfiMobile) {
		long time = System.currentTimeMillis();
		String clientid = PrefUtility.getDeviceId();
		// The signature is MD5 of (MD5 of the timestamp followed by a fixed key) followed by the
		// device id. The same time and clientid are sent along with it.
		String sign = Rsa.getMD5(Rsa.getMD5(String.valueOf(time) + "SMS_SIGN_KEY") + clientid);
		try {
			apiHelper.sendSmsVerifyCode(verfiMobile, time,clientid,sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void verifyCode() {
		try {
			// Sends the verification code text as typed, without trimming.
			apiHelper.verifyCode(editVerifyCode.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			// Passes any RESULT_OK from an activity started with code 123 back to the caller, then
			// closes.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}
	private void resetPassword(){
		String idcard=AppUtility.getUserResets().getIdcard();
		String realname=AppUtility.getUserResets().getRealname();
		String uname=AppUtility.getUserResets().getUname();
		// The values stored by ConfirmIdNumberActivity and ChooseAndChangeCardActivity are joined
		// as idcard, realname, uname with no separator. They are then hashed twice, with a fixed
		// suffix added between the two passes, and only the resulting sign is sent.
		String str = idcard+realname+uname;
		String sign=Rsa.getMD5(Rsa.getMD5(str)+"resetpwd");
		try {
			apiHelper.resetPassword(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
