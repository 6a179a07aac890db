/*
 * Replaces the account's mobile number after SMS verification. getPhoneCode accepts a new number
 * only if it is non-empty and differs from the stored one. It then starts a 60-second resend
 * countdown and sends a signed request for a verification code. The save button runs checkData,
 * which requires the number to be unchanged since that request and the code to be filled in, then
 * calls verifyAndChangeMobile. The server replies to onApiReturn as handle 238 for sending and as
 * 239 or 151 for the change. On a successful change, the local user's mobile is set to verifyPhone
 * and the screen finishes with RESULT_OK. verifyPhone is the state shared by the sending, checking
 * and success steps.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;

/**
 * @ClassName ChangePhoneActivity
 * @Description 更换手机号码Activity
 * 该activity主要功能是更换认证手机号码
 */
public class ChangePhoneActivity extends MyActivity implements View.OnClickListener, ApiHelper.OnApiCallback {
    private ImageView btnBack;
    private TextView textTitle;
    private TextView textPhoneNumber;
    private EditText editPhone;
    private EditText editCode;
    private TextView btnGetCode;
    private Button btnSave;
    private ProgressBar progress;
    private TextView textGetCodeInfo;
    /**
     * The number accepted by the last getPhoneCode call; checkData compares the input box with it,
     * and the success handlers store it on the user.
     */
    private String verifyPhone;
    ApiHelper apihelper = null;
    private String vCode = null;
    /**
     * Runs for 60,000 ms and ticks every 1,000 ms, locking the get-code button until it finishes.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onFinish() {
            // When the countdown ends, the get-code button is coloured and clickable again so a
            // new code can be requested.
            btnGetCode.setTextColor(getResources().getColor(R.color.color_14c972));
            btnGetCode.setClickable(true);
            textGetCodeInfo.setText("验证码已发出，30分钟有效，如未收到请重新获取，获取验证码");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setTextColor(getResources().getColor(R.color.grey));
            btnGetCode.setClickable(false);
            // Save is turned on at the first tick, so it stays disabled from initData until a code
            // request has started.
            btnSave.setClickable(true);
            btnSave.setBackground(getResources().getDrawable(R.drawable.bg_round_color_14c972));
            // Integer division drops the fraction: 45,300 ms left shows as 45 seconds.
            textGetCodeInfo.setText("验证码已发出，30分钟有效。如未收到," + millisUntilFinished / 1000 + "秒后可重发");

        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks that would touch views of a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void findView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        editPhone = (EditText) findViewById(R.id.edit_phone_no);
        editCode = (EditText) findViewById(R.id.edit_phone_code);
        btnGetCode = (TextView) findViewById(R.id.btn_get_code);
        textGetCodeInfo = (TextView) findViewById(R.id.text_get_code_msg);
        btnSave = (Button) findViewById(R.id.btn_change_phone);
    }

    private void initData() {
        getActionBar().hide();
        textTitle.setText("修改手机号");
        apihelper = new ApiHelper(ChangePhoneActivity.this, ChangePhoneActivity.this, progress);
        btnSave.setClickable(false);
        // Requires AppUtility.user to be set before this screen opens.
        textPhoneNumber.setText("您当前的手机号码：" + AppUtility.user.getUserMobile());
    }

    /**
     * 设置对控件的监听
     */
    private void setListener() {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_get_code: // 获取验证码
            getPhoneCode();
            break;
        case R.id.btn_change_phone: // 验证信息并保存
            checkData();
            break;
        case R.id.btn_menu_left:
            finish();
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        verifyPhone = editPhone.getText().toString();
        if (StringUtils.isEmpty(verifyPhone)) {
            Toast.makeText(ChangePhoneActivity.this, "手机号码不能为空!", Toast.LENGTH_LONG).show();
        } else if(verifyPhone.equals(AppUtility.user.getUserMobile())){
            Toast.makeText(ChangePhoneActivity.this, "两次的手机号码不可以相同!", Toast.LENGTH_LONG).show();
        }else {
            // The countdown starts before the request is sent and runs whatever the send result.
            timer.start();
            sendSmsVerifyCode(verifyPhone);
        }
    }

    /**
     * 验证信息
     */
    private void checkData() {
        // A null verifyPhone means no code was requested; an edited number forces a new code
        // request, so a code is always checked against the number it was sent to.
        if (verifyPhone == null || !verifyPhone.equals(editPhone.getText().toString())) {
            Toast.makeText(ChangePhoneActivity.this, "手机号码已经被修改，请重新发送验证码", Toast.LENGTH_LONG).show();
        } else {
            String tmp = editCode.getText().toString();
            if (!StringUtils.isEmpty(tmp)) {
                verifyAndChangeMobile(verifyPhone, tmp);
            } else {
                Toast.makeText(ChangePhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 通过调用api修改手机号码
     * @param mobile  新的手机号码
     */
    public void changeMobile(String mobile) {
        try {
            apihelper.changeUserMobilePhone(mobile);
        } catch (JSONException e) {
            // A JSONException while building the request is only printed.
            e.printStackTrace();
        }
    }

    /**
     * api返回
     */
    @Override
    public void onApiReturn(int handle, int statusCode, String message) {
        super.onApiReturn(handle, statusCode, message);
        // 151 and 239 both complete the change the same way; 238 reports on code sending.
        switch (handle) {
        case 151:// 修改手机号
            if (statusCode == 1) {
                new AlertDialog.Builder(this).setTitle("手机验证").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtility.user.setUserMobile(verifyPhone);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
            } else {
                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_LONG).show();
            }
            break;
        case 238:
            // A successful send shows nothing extra, as the countdown text already tells the user
            // a code was sent.
            if (statusCode != 1) {
                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            break;
        case 239:
            if (statusCode == 1) {
                new AlertDialog.Builder(this).setTitle("手机验证").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The local user record is updated only after the dialog is confirmed,
                        // just before the screen closes.
                        AppUtility.user.setUserMobile(verifyPhone);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
            } else {
                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * 发送验证码
     * 
     * @param verfiMobile
     */
    private void sendSmsVerifyCode(String verfiMobile) {
        // The millisecond timestamp and the device id both feed the signature.
        long time = System.currentTimeMillis();
        String clid = PrefUtility.getDeviceId();
        String tmp = Rsa.getMD5(String.valueOf(time) + "SMS_SIGN_KEY") + clid;
        // The sign is MD5 applied twice: first to the timestamp joined with a fixed key, then to
        // that hash with the device id appended.
        String sign = Rsa.getMD5(tmp);
        try {
            // The timestamp and device id are sent together with the sign derived from them.
            apihelper.sendSmsVerifyCode(verfiMobile,time,clid,sign);
        } catch (Exception e) {
            // Any failure is only printed, while the countdown keeps running, so a new code can be
            // requested only after it ends.
            e.printStackTrace();
        }

    }

    /**
     * 该方法用来验证手机并修改手机号码
     * 
     * @param verfiMobile
     * @param vcode
     */
    private void verifyAndChangeMobile(String verfiMobile, String vcode) {

        try {
            // Any exception while sending is printed and the form stays as it was.
            apihelper.verifyAndChangeMobile(verfiMobile,vcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
