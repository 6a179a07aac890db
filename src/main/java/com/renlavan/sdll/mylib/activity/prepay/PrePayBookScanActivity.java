/*
 * Scans a barcode using the camera screen this class extends and looks up the decoded text as an
 * ISBN among pre-pay books. A decoded result goes to queryPay4UBookByIsbn. Its reply arrives in
 * onApiReturn under handle 156, which opens PrePayBookStoreScanResultActivity on success, or shows
 * the message and restarts scanning on failure. The search button opens that same result screen
 * without any scan.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.sdll.mylib.R;
import com.zxing.camera.CaptureActivity;

import org.json.JSONException;

public class PrePayBookScanActivity extends CaptureActivity{

    private ImageView btnBack;
    private TextView textTitle;
    public TextView textScanFail;
    public Button btnSearch;
    private TextView textPic;
    private ApiHelper apiHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        getActionBar().hide();
        apiHelper = new ApiHelper(this, this, findViewById(R.id.progressBar));

        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textScanFail = (TextView) findViewById(R.id.text_scan_fail_msg);
        btnSearch = (Button) findViewById(R.id.btn_search);
        textPic = (TextView) findViewById(R.id.text_select_image);
        textTitle.setText("你选书我买单");
        // The option to pick an image is hidden on this screen.
        textPic.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrePayBookScanActivity.this,
                        PrePayBookStoreScanResultActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The parent's decode handling runs first, and this override then sends the text on.
        super.handleDecode(rawResult,barcode);
        String resultString = rawResult.getText();
        // An empty decode only shows a toast; the scanner is not restarted here.
        if ("".equals(resultString)) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        }else {
            try {
                // A JSON error while building the query is printed, and the screen stays as it
                // was.
                apiHelper.queryPay4UBookByIsbn(resultString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onApiReturn(int handle, int success, String message) {
        super.onApiReturn(handle, success, message);
        if(handle== 156){
            if(success==1){
                Intent  intent = new Intent(this, PrePayBookStoreScanResultActivity.class);
                startActivity(intent);
            }else{
                new AlertDialog.Builder(this)
                        .setTitle("你选书，我买单").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing the error dialog restarts the scanner so the user can try
                        // another barcode.
                        initScanner();
                    }
                }).show();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Push reporting follows the activity lifecycle: it resumes here and pauses in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
