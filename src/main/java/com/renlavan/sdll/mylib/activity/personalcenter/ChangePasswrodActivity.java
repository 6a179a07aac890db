/*
 * Changes the signed-in user's password. MyActivity calls init, which inflates the layout, finds
 * the views, creates ApiHelper with this activity as its callback, and wires the clicks. The save
 * button runs checkData, which tests the fields in a fixed order and calls changePwd only when
 * every test passes. changePwd sends the request through ApiHelper.changeUserPwd. The reply
 * arrives in onApiReturn as handle 123 and decides whether the screen closes with RESULT_OK, stays
 * open behind a dialog, or shows a toast.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;

import org.json.JSONException;

/**
 * @ClassName ChangePasswrodActivity
 * @Description 修改密码Activity
 * 该activity主要功能是修改用户密码
 * 
 */
public class ChangePasswrodActivity extends MyActivity implements View.OnClickListener {
    private ImageView btnBack;
    private TextView textTitle;
    private EditText editCurretnPassword;
    private EditText editNewPassword;
    private EditText editConfirmNewPassword;
    private Button btnSave;
    private ProgressBar progress;
    ApiHelper apihelper = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before findView runs, since every lookup depends on it.
        setContentView(getContainerView());
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_change_password;
    }

    /**
     * 初始化控件
     */
    private void findView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        editCurretnPassword = (EditText) findViewById(R.id.edit_current_passwrod);
        editNewPassword = (EditText) findViewById(R.id.edit_new_passwrod);
        editConfirmNewPassword = (EditText) findViewById(R.id.edit_confirmed_new_passwrod);
        btnSave = (Button) findViewById(R.id.btn_change_passwrod);
    }

    private void initData() {
        // The action bar is hidden because the layout provides its own title bar with a back
        // arrow.
        getActionBar().hide();
        textTitle.setText("修改密码");
        apihelper=new ApiHelper(ChangePasswrodActivity.this, ChangePasswrodActivity.this, progress);

    }

    /**
     * 设置对控件的监听
     */
    private void setListener() {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_change_passwrod:
            checkData();
            break;
        // Back also reports RESULT_OK, whether or not the password was changed.
        case R.id.btn_menu_left:
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 检查数据是否正确以及更改密码
     */
    private void checkData() {
        final String oldPwd;
        final String newPwd;
        String confirmPwd;
        oldPwd = editCurretnPassword.getText().toString();
        newPwd = editNewPassword.getText().toString();
        confirmPwd = editConfirmNewPassword.getText().toString();
        // The checks run in order and only the first failing one is reported; blank means empty or
        // whitespace only.
        if (oldPwd == null || oldPwd.trim().equals("")) {
            Toast.makeText(ChangePasswrodActivity.this, "请输入当前密码！", Toast.LENGTH_LONG).show();
        } else if (newPwd == null || newPwd.trim().equals("")) {
            Toast.makeText(ChangePasswrodActivity.this, "请输入修改后的新密码！", Toast.LENGTH_LONG).show();
        } else if (newPwd.length() != 8) {
            Toast.makeText(ChangePasswrodActivity.this, "新密码必须是8位！", Toast.LENGTH_LONG).show();
        } else if (!newPwd.equals(confirmPwd)) {
            new AlertDialog.Builder(this).setTitle("密码修改").setIcon(android.R.drawable.ic_dialog_info).setMessage("两次输入的密码不一样，请确认密码").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).show();

        } else if (newPwd.equals(oldPwd)) {
            new AlertDialog.Builder(this).setTitle("密码修改").setIcon(android.R.drawable.ic_dialog_info).setMessage("新旧的密码不可以一样，请重新输入").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).show();

        } else {
            // Only input that passed every check above reaches the server.
            changePwd(oldPwd, newPwd);
        }
    }

    /**
     * 通过调用api修改密码
     * @param oldpwd  原始密码
     * @param newpwd  新密码
     */
    public void changePwd(String oldpwd, String newpwd) {
        try {
            apihelper.changeUserPwd(oldpwd, newpwd);
        } catch (JSONException e) {
            // A JSONException while building the request is only printed, so the user gets no
            // message.
            e.printStackTrace();
        }

    }

    /**
     * api返回
     */
    @Override
    public void onApiReturn(int handle, int statusCode, String message) {
        super.onApiReturn(handle, statusCode, message);
        // Other handles are left to the base class call above.
        if (handle == 123){
            // Status 1 means the change succeeded; the screen closes with RESULT_OK only after the
            // dialog is confirmed.
            if(statusCode==1){
                new AlertDialog.Builder(this).setTitle("密码修改").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();

            }else if(statusCode==1002){
                new AlertDialog.Builder(this).setTitle("密码修改").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }else{
                // Any other status is shown only as a toast.
                Toast.makeText(ChangePasswrodActivity.this,message, Toast.LENGTH_LONG).show();
            }

        }

    }

}
