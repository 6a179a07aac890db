/*
 * Shows one pre-pay book and lets the user either pick it for purchase through a confirm dialog or
 * share a link to it. The book comes whole from the "data" intent extra. When only a "bookrecno"
 * extra is given, a detail request is sent instead, and its reply arrives in onApiReturn under
 * handle 244, after which the book is read from AppUtility. updteUI fills the text views and the
 * cover once pay4Book is set. While pay4Book is still null, the select and share buttons only show
 * a warning toast.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.renlavan.sdll.mylib.push.StringUtils;

import org.json.JSONException;

public class PrePayBookOnLineDetailsActivity extends MyActivity {

    private LinearLayout btnBack;
    private LinearLayout btnShare;
    private TextView textTitle;

    private ImageView imageBook;
    private TextView textBookName;
    private TextView textBookAuther;
    private TextView textBookPublisher;
    private TextView textBookIsbn;
    private TextView textRemainNumber;

    private Button btnSeeBook;
    private Button btnSelectBook;
    private LinearLayout layoutBookDis;
    private TextView textBookDis;

    private Pay4UBook pay4Book;

    private MyActivity act = null;
    private ApiHelper apiHelper;
    private String bookrecno;

    AlertDialog.Builder builder;
    /**
     * Kept as a field so the buttons in the dialog's custom view, whose listeners are built before
     * the dialog exists, can dismiss it when clicked.
     */
    private AlertDialog dialog;

    private void initView() {
        getActionBar().hide();
        // Created before initData because getBookdetail may use it right away when only a record
        // number was passed.
        apiHelper = new ApiHelper(this, this, findViewById(R.id.progressBar));

        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("你选书我买单");

        btnShare = (LinearLayout) findViewById(R.id.btn_right);
        btnShare.setVisibility(View.VISIBLE);

        imageBook = (ImageView) findViewById(R.id.image_online_book_item);
        textBookName = (TextView) findViewById(R.id.text_online_item_book_name);
        textBookAuther = (TextView) findViewById(R.id.text_online_item_book_auther);
        textBookPublisher = (TextView) findViewById(R.id.text_online_item_book_publisher);
        textBookIsbn = (TextView) findViewById(R.id.text_online_item_book_isbn);
        textRemainNumber = (TextView) findViewById(R.id.text_online_item_book_remain_number);

        btnSeeBook = (Button) findViewById(R.id.btn_see_book);
        btnSeeBook.setVisibility(View.GONE);
        btnSelectBook = (Button) findViewById(R.id.btn_select_book);

        layoutBookDis = (LinearLayout) findViewById(R.id.layout_book_dis);
        textBookDis = (TextView) findViewById(R.id.text_book_dis);

        // Runs only after every view above is looked up, since updteUI writes straight into them.
        initData();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSelectBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay4Book != null) {
                    onlinePreBook();
                } else {
                    Toast.makeText(PrePayBookOnLineDetailsActivity.this, "没有可选的书目", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay4Book != null) {
                    // A pre-pay book is held by no library yet, so the link names no libcode.
                    String shareUri = String.format("%s/cloudils/book/sdll/share?bookrecno=%s&libcode=%s&bookid=%s", "https://library.example", pay4Book.getId(),
                            "", "");
                    // Takes whatever drawable the cover view holds at that moment. The bitmap is
                    // null if the cover has not loaded yet, or if its drawable is neither a bitmap
                    // nor a nine-patch.
                    Bitmap bitmap = drawable2Bitmap(aq.id(R.id.image_online_book_item).getImageView().getDrawable());
                    setShareContent(PrePayBookOnLineDetailsActivity.this,
                            "《" + pay4Book.getTitle() + "》的更多详情尽在" + shareUri,
                            shareUri, bitmap, R.drawable.launcher
                    );
                    addCustomPlatforms();
                } else {
                    Toast.makeText(PrePayBookOnLineDetailsActivity.this, "没有获取到图书详情", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns a bitmap for the drawable. A BitmapDrawable yields its own bitmap, and a nine-patch
     * is drawn at its intrinsic size onto a new bitmap. Null input or any other drawable type
     * gives null.
     */
    Bitmap drawable2Bitmap(Drawable d) {
        Bitmap bitmap = null;
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                bitmap = bd.getBitmap();
            } else if (d instanceof NinePatchDrawable) {
                bitmap = Bitmap
                        .createBitmap(
                                d.getIntrinsicWidth(),
                                d.getIntrinsicHeight(),
                                d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                        : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, d.getIntrinsicWidth(),
                        d.getIntrinsicHeight());
                d.draw(canvas);
            }
        }
        return bitmap;
    }


    private void initData() {
        Intent intent = getIntent();
        // A whole book in "data" wins. "bookrecno" is read only when "data" is absent, so when
        // both extras are present no detail request is made.
        if (intent != null && intent.hasExtra("data")) {
            this.pay4Book = (Pay4UBook) intent.getSerializableExtra("data");
        } else if (intent != null && intent.hasExtra("bookrecno")) {
            this.bookrecno = (String) intent.getStringExtra("bookrecno");
        }

        if (pay4Book != null) {
            updteUI();
        } else if (!StringUtils.isEmpty(bookrecno)) {
            getBookdetail(bookrecno);
        }
    }

    private void onlinePreBook() {
        final LayoutInflater la = LayoutInflater.from(this);
        // Each tap makes a new builder and dialog, replacing the previous field values.
        builder = new AlertDialog.Builder(this);
        final View view = la.inflate(R.layout.dialog_return_book, null);
        Button btnBack = (Button) view.findViewById(R.id.btn_dialog_back);
        Button btnConfirmed = (Button) view.findViewById(R.id.btn_dialog_confirmed);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnConfirmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed whether the request was sent or failed while building
                // its JSON; the server's reply comes back through onApiReturn.
                if (pay4Book != null) {
                    try {
                        apiHelper.queryPay4UOnlinePre(pay4Book.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setView(view);
        // Assigned before show, so the two button listeners above find a non-null dialog when they
        // are clicked.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_online_book_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initView, because its findViewById calls look up views in
        // this layout.
        setContentView(getContainerView());
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApiReturn(int handle, int success, String message) {
        super.onApiReturn(handle, success, message);

        // Handle 161 only shows the server message in an alert whose OK button just closes it.
        if (handle == 161) {
            new AlertDialog.Builder(this).setTitle("你选书，我买单").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        } else if (handle == 244) {
            // On success the book is read from AppUtility, not from message. On failure the
            // message is toasted and the screen closes, because there is nothing to show.
            if (success == 1) {
                pay4Book = AppUtility.getCurrentPay4uBooks();
                if (pay4Book != null) {
                    updteUI();
                }
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void updteUI() {
        textBookName.setText(pay4Book.getTitle());
        textBookPublisher.setText(pay4Book.getPublisher());
        textBookAuther.setText(pay4Book.getAuthor());
        textBookIsbn.setText(pay4Book.getIsbn());
        int total = pay4Book.getTotal();
        int done = pay4Book.getDone();
        // Places still open are total minus done minus reserved, never below zero. For example,
        // total 10, done 3, reserved 2 gives 5, while total 10, done 6, reserved 5 would give -1
        // and shows 0.
        int remain = total - done - pay4Book.getReservenum();
        if (remain <= 0) remain = 0;
        textRemainNumber.setText("剩余名额：" + remain);
        // bookjpgb 以 / 打头时才作为图片地址使用
        String sImage = pay4Book.getBookjpgb();
        if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
            // The path is appended to the configured base image URL. Null, empty, or non-slash
            // paths show the no_img placeholder instead.
            final String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            aq.id(R.id.image_online_book_item).progress(R.id.progressBar).image(imgUrl, false, false);
        } else {
            aq.id(R.id.image_online_book_item).progress(R.id.progressBar).image(R.drawable.no_img);
        }

        textBookDis.setText(pay4Book.getSummary() + "");
    }


    private void getBookdetail(String bookrecno) {
        try {
            // Any exception from sending the request is only printed, leaving the details empty.
            apiHelper.getPay4UDetail(bookrecno);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
