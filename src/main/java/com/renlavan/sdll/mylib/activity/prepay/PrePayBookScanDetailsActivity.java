/*
 * Shows a pre-pay book passed in the "data" intent extra and lets the user pre-select it, search
 * another book by typed ISBN, or go back to the scanner. The ISBN search and the pre-selection are
 * both ApiHelper requests whose replies arrive in onApiReturn. There, handle 156 opens
 * PrePayBookStoreScanResultActivity and closes this screen on success, and handle 157 shows its
 * message. The view fields must be looked up before initData fills them.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Pay4UBook;

import org.json.JSONException;

public class PrePayBookScanDetailsActivity extends MyActivity {

    private ApiHelper apiHelper;
    private LinearLayout btnBack;
    private LinearLayout btnScanner;
    private ImageView btnSearch;
    private EditText editSearch;

    private ImageView imageBook;
    private TextView textBookName;
    private TextView textBookAuther;
    private TextView textBookSBN;
    private TextView textBorrowNumber;
    private Button btnBorrow;

    private LinearLayout layoutBookDis;
    private TextView textBookDis;
    private Pay4UBook pay4Book;

    private void initView() {
        getActionBar().hide();
        apiHelper = new ApiHelper(this, this, findViewById(R.id.progressBar));
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        editSearch = (EditText) findViewById(R.id.edit_search_pre_book);
        btnSearch = (ImageView) findViewById(R.id.btn_search);
        btnScanner = (LinearLayout) findViewById(R.id.btn_menu_scanner);

        imageBook = (ImageView) findViewById(R.id.image_pre_pay_book_item);
        textBookName = (TextView) findViewById(R.id.text_pre_pay_book_name_item);
        textBookAuther = (TextView) findViewById(R.id.text_pre_pay_book_auther_item);
        textBookSBN = (TextView) findViewById(R.id.text_pre_pay_book_sbn_item);
        textBorrowNumber = (TextView) findViewById(R.id.text_pre_pay_book_borrow_number);

        btnBorrow = (Button) findViewById(R.id.btn_borrow);

        layoutBookDis = (LinearLayout) findViewById(R.id.layout_book_dis);
        textBookDis = (TextView) findViewById(R.id.text_book_dis);

        // Called after every lookup above, since it writes into these views.
        initData();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String isbn = editSearch.getText().toString();
                    // Blank or whitespace-only input sends nothing. Otherwise the text is sent
                    // untrimmed, so " 978 " goes out with its spaces.
                    if (isbn!=null && !isbn.trim().equals("")){
                        apiHelper.queryPay4UBookByIsbn(isbn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrePayBookScanDetailsActivity.this,PrePayBookScanActivity.class);
                // With this flag, a scanner activity already in the task is brought back instead
                // of a new one being stacked, and this screen then closes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        btnBorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //预选一本书
                if(pay4Book!=null) {
                    onPreBook();
                }else{
                    Toast.makeText(PrePayBookScanDetailsActivity.this,"没有选择的书目",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onPreBook() {
        // Checked again even though the button handler already did, so the method stays guarded
        // when called on its own.
        if(pay4Book!=null) {
            try {
                // Sends the whole book object, not only its id. A JSON error is printed and
                // nothing else happens.
                apiHelper.queryPay4UPre(pay4Book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Without a "data" extra, pay4Book stays null, the views keep their layout text, and the
        // borrow button only shows a toast.
        if (intent != null && intent.hasExtra("data")) {
            this.pay4Book = (Pay4UBook) intent.getSerializableExtra("data");
        }
        //需要根据传递过来的Pay4UBook的信息进行界面更新,以下为更新代码
        if(pay4Book!=null){
            String sImage = pay4Book.getBookjpgb();
            // Only a path starting with a slash is joined to the base image URL; any other value
            // shows no_img.
            if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
                final String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
                aq.id(R.id.image_pre_pay_book_item).progress(R.id.progressBar).image(imgUrl, false, false);
            } else {
                aq.id(R.id.image_pre_pay_book_item).progress(R.id.progressBar).image(R.drawable.no_img);
            }
            textBookName.setText(pay4Book.getTitle());
            textBookAuther.setText(pay4Book.getAuthor());
            textBookSBN.setText(pay4Book.getIsbn());
            int total = pay4Book.getTotal();
            int done=pay4Book.getDone();
            // For example, total 8, done 5, reserved 1 shows 2, and any result at or below zero
            // shows 0.
            int remain=total-done-pay4Book.getReservenum();
            if(remain<=0) remain=0;
            textBorrowNumber.setText(String.valueOf(remain));
            textBookDis.setText(pay4Book.getSummary());
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // setContentView must come before initView, which finds its views in this layout.
        setContentView(getContainerView());
        initView();

    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_scan_book_detail;
    }

    @Override
    public void onApiReturn(int handle, int success, String message) {
        super.onApiReturn(handle, success, message);
        // On success, the result screen opens and this one closes. On failure, this screen stays
        // open and shows the message.
        if(handle==156){
            if(success==1){
                Intent  intent = new Intent(this, PrePayBookStoreScanResultActivity.class);
                startActivity(intent);
                finish();
            }else{
                new AlertDialog.Builder(this)
                        .setTitle("你选书，我买单").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            }
        }else if(handle==157){
            // Handle 157 only reports the message, and the OK button just closes the alert.
            new AlertDialog.Builder(this)
                    .setTitle("你选书，我买单").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        }
    }
}
