/*
 * Scans a terminal's QR code to pick up a book. The superclass supplies the camera scanning and
 * calls handleDecode with each result. handleDecode plays a beep and sends the decoded text
 * through ApiHelper.requestGetBookFromBox. The reply comes back to onApiReturn as handle 190,
 * where a dialog shows the server message. After the dialog, the activity either finishes or calls
 * initScanner to scan again. The scan layout is shared with other flows, so initView hides their
 * panels and shows only the return panel with a cancel button.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.sdll.mylib.R;
import com.zxing.camera.CaptureActivity;

import org.json.JSONException;

/**
 * @ClassName BorrowBookActivity
 * @Description 我要取书Activity
 */
public class BorrowBookActivity extends CaptureActivity implements View.OnClickListener {
    AlertDialog.Builder builder;
    private SoundPool soundPool;// 声音池
    /**
     * Stream id of the most recent beep, kept so the next beep can stop it before its pool is
     * released.
     */
    private int streamID;
    /**
     * Created in initView with this activity as the callback target, so request results arrive in
     * onApiReturn.
     */
    private ApiHelper apihelper = null;
    private ProgressBar progress;
    private LinearLayout layoutPrePayBook;
    private LinearLayout layoutReturnBook;
    private LinearLayout layoutPrePayBookButton;
    private TextView textTitle;
    private TextView textRight;
    private TextView textTerminalResult;
    private ImageView btnBack;
    private Button btnCancel;
    public TextView textScanTitle;
    private AlertDialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        // initView looks up views without calling setContentView here, so it relies on the layout
        // set up by the superclass and must run after this call.
        super.onCreate(savedInstanceState);
        initView();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        getActionBar().hide();
        apihelper = new ApiHelper(this, BorrowBookActivity.this, progress);

        layoutPrePayBook = (LinearLayout) findViewById(R.id.layout_pre_pay_book);
        layoutReturnBook = (LinearLayout) findViewById(R.id.layout_pre_return_book);
        layoutPrePayBookButton = (LinearLayout) findViewById(R.id.layout_pre_pay_book_button);

        textRight = (TextView) findViewById(R.id.text_select_image);
        textRight.setVisibility(View.GONE);
        layoutPrePayBook.setVisibility(View.GONE);
        layoutPrePayBookButton.setVisibility(View.GONE);
        // Of the three shared panels only the return panel stays visible, which holds the cancel
        // button used below.
        layoutReturnBook.setVisibility(View.VISIBLE);

        btnCancel = (Button) findViewById(R.id.btn_return_cancel_scan);
        btnCancel.setVisibility(View.VISIBLE);
        textTitle = (TextView) findViewById(R.id.text_title);
        textScanTitle = (TextView) findViewById(R.id.scan_title);

        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTerminalResult = (TextView) findViewById(R.id.text_return_terminal_success);

        textTitle.setText("我要取书");
        textScanTitle.setText("1.请扫描终端机上的二维码");
    }

    /**
     * 设置对控件的监听
     */
    private void setListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void onClick(View v) {
        // The back arrow and the cancel button both just close the screen; no request is sent.
        switch (v.getId()) {
            // 返回
        case R.id.btn_menu_left:
            finish();
            break;
        case R.id.btn_return_cancel_scan:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 处理扫描到的结果
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Log.e("handleDecode", rawResult.getText());
        // The beep plays for every decode, before the request is made.
        showSwipeSuccessSound();
        if (rawResult != null) {

            try {
                // The decoded text is sent unchanged; a JSONException while building the request
                // is only printed, so no dialog appears for that scan.
                apihelper.requestGetBookFromBox(rawResult.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * api返回
     */
    @Override
    public void onApiReturn(int handle, final int success, String message) {
        super.onApiReturn(handle, success, message);
        // Other handles are left to the base class call above.
        if (handle == 190) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BorrowBookActivity.this, R.style.alertdialog);
            builder.setTitle(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Status 1 ends the activity; any other status keeps it open and calls
                    // initScanner so the user can try another scan.
                    if (success == 1)
                        finish();
                    else
                        initScanner();
                }
            }).show();
        }
    }

    /**
     * 声音提示
     */
    private void showSwipeSuccessSound() {
        // Each beep builds a fresh pool, so the previous one is stopped and released first to keep
        // only one alive.
        if (soundPool != null) {
            soundPool.stop(streamID);
            soundPool.release();
        }
        // At most one simultaneous stream, on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(this, R.raw.saomiao, 1);

        // Loading is asynchronous, so playback waits for this callback instead of following load
        // directly.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Full volume on both channels, priority 1, no loop, normal rate; the returned id
                // is stored for the stop call above.
                streamID = soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册或者重新注册activity
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the push library sees the activity leave the
        // foreground.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            // Nulling prevents showSwipeSuccessSound or a later destroy from releasing the same
            // pool twice.
            soundPool = null;
        }
        super.onDestroy();
    }
}
