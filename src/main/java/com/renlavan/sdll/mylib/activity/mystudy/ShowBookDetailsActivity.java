/*
 * Shows one library book's details and lets the user like, store, share or borrow it; when editing
 * is allowed, the holding can also be edited or removed. init reads the intent extras, binds the
 * views, and initData fills the fee and discount pickers, attaches the intro fragment and fires
 * the detail request. Server replies come back through onApiReturn, keyed by handle. They redraw
 * the screen from cached details, refresh like and store state, or send a borrow attempt to login,
 * top-up or phone-binding screens. libid and bookid feed every request, and the edit-panel fields
 * (status, money, discount, bookNumber) build the edit request. onActivityResult resumes the flow
 * after those screens return.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.view.RadioGroup;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePhoneActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayCreditActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDepositActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDespoitAndCreditActivity;
import com.renlavan.sdll.mylib.adapter.DiscountAdapter;
import com.renlavan.sdll.mylib.adapter.PopAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.BookPraiseInfo;
import com.renlavan.sdll.mylib.data.ShowBookDetails;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.renlavan.sdll.mylib.fragment.BookCommentFragment;
import com.renlavan.sdll.mylib.fragment.BookDetailDisFragment;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the single click listener for every view registered in setListener, so onClick switches
 * on the view id; it overrides onApiReturn from MyActivity to receive request replies.
 */
public class ShowBookDetailsActivity extends MyActivity implements View.OnClickListener {
    public ImageView btnBack;
    public TextView textTitle;
    public ImageView btnEdit;
    private TextView textBookName, textBookAuther, textBookPublisher, textBookISBN, textBookBorrowNum, textBookStatus, textBookTotalNum, textBookMoney;
    private Button btnBuy, btnBorrow, btnDelete, btnAllSort, btnCancelSelect, btnCancelDiscount;
    private String bookid;
    /**
     * Starts as the current study's library id. init replaces it with the otherlibid extra when
     * present, and initData replaces it again with the passed BookList's libid when that is
     * non-empty, so the last of these sources wins for every later request.
     */
    private String libid = AppUtility.getMyStudyMo().getLibid();
    private ShowBookDetails showBookDetails;
    private ApiHelper apiHelper;
    private ImageView imageBook, btnLike, btnStore, btnShare;
    private LinearLayout layoutButton, layoutEdit, btnFeeMsg,
            layoutSelectMoney, layoutSelectDiscount, layoutEditBookNumber,
            linearlayoutShare, layoutShowNoImage;
    private Boolean isFavor = false;
    private TextView textLikeNum, textStoreMsg, textFeeMsg,
            textSellPrice, textCoverTitle;
    private RadioGroup radioGroip;
    private RadioButton radioCanBorrrow, radioNotBorrow, radioSell, radioDrift,
            radioEditBorrowNumber;
    private EditText editBookNumber;
    private BookList bookList;
    private int praiseStatus = 0;
    /**
     * False while the edit panel is hidden. It flips only after a press that passes validation, so
     * a rejected count leaves the panel open for correction.
     */
    private boolean isEdit = false;
    // 1：可借阅，3：出售，4：不外借，5：漂流
    private int status = 1;
    private String money = "";
    private int bookNumber = 1;
    /**
     * Both id lists get the passed BookList's id. The holding list goes to the edit request and
     * the id list to the removal request; both stay empty when no bookList extra is supplied.
     */
    private List<String> editBookIdList;
    private List<String> editBookHoldingIdList;
    /**
     * Passed to setResult when the back button is pressed. It becomes RESULT_OK after a successful
     * 179 or 180 reply, so the caller can tell something changed.
     */
    private int finish_result = RESULT_CANCELED;
    private String userid;
    private PopAdapter popAdapter;
    private ListView listSelectMoney, listSelectDiscount;
    private List<String> moneyList, moneyDiscountList;
    private DiscountAdapter discountAdapter;
    private Button btnBookDis, btnBookCommon;
    private BookDetailDisFragment bookDisFragment;
    private BookCommentFragment bookCommon;
    /**
     * Stays 0 until a discount entry is picked, and is then sent unchanged with the edit request.
     */
    private int discount;
    private Fragment mContent;
    private boolean mEdit = true;// 是否能编辑
    private String type;
    private ProgressBar progress;
    private AlertDialog dialog;
    /**
     * Points figure shown in the borrow confirmation. It stays empty until updateUI computes it
     * from the first detail reply.
     */
    private String priceNumber = "";
    /**
     * Set to 10 on every login path before onLogin runs. It serves both as the loginType extra and
     * as the request code that onActivityResult checks.
     */
    private int loginCode;
    /**
     * Base points for borrowing: the loan price, or the parsed list price when the loan price is
     * 0.
     */
    private long intergral = 0;

    /**
     * Extras must be read before finaViewId and initData run. initData uses type and mEdit to hide
     * the edit button, and sends the detail request with libid and bookid; the two id lists must
     * exist before initData adds to them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        Intent intent = getIntent();
        // Each extra is read only when present, so field defaults (mEdit true, the study's libid)
        // survive when the caller omits them.
        if (intent != null && intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent != null && intent.hasExtra("otherlibid")) {
            libid = intent.getStringExtra("otherlibid");
        }
        if (intent != null && intent.hasExtra("edit")) {
            mEdit = intent.getBooleanExtra("edit", true);
        }
        if (intent != null && intent.hasExtra("bookid")) {
            bookid = intent.getStringExtra("bookid");
        }
        // Created before initData, which adds the BookList id to both lists.
        editBookHoldingIdList = new ArrayList<String>();
        editBookIdList = new ArrayList<String>();
        // Views are bound before initData touches them and before setListener attaches listeners
        // to them.
        finaViewId();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_show_book_detail;
    }

    /**
     * 初始化子控件的布局方法
     */
    private void finaViewId() {
        // 标题栏
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        btnEdit = (ImageView) findViewById(R.id.btn_menu_right);

        // 标题内容
        imageBook = (ImageView) findViewById(R.id.image_book);
        textBookName = (TextView) findViewById(R.id.text_book_name);
        textBookAuther = (TextView) findViewById(R.id.text_book_auther);
        textBookPublisher = (TextView) findViewById(R.id.text_book_publisher);
        textBookISBN = (TextView) findViewById(R.id.text_book_isbn);
        textBookBorrowNum = (TextView) findViewById(R.id.text_book_borrow_number);
        textBookTotalNum = (TextView) findViewById(R.id.text_book_total_number);
        textBookMoney = (TextView) findViewById(R.id.text_book_money);
        textBookStatus = (TextView) findViewById(R.id.text_book_status);

        // 按钮内容
        layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        btnBuy = (Button) findViewById(R.id.btn_book_buy);
        btnBorrow = (Button) findViewById(R.id.btn_book_borrow);
        btnLike = (ImageView) findViewById(R.id.btn_like);
        textLikeNum = (TextView) findViewById(R.id.text_like_number);
        btnStore = (ImageView) findViewById(R.id.btn_store);
        textStoreMsg = (TextView) findViewById(R.id.text_store_msg);
        btnShare = (ImageView) findViewById(R.id.btn_share);

        // 编辑栏内容
        layoutEdit = (LinearLayout) findViewById(R.id.layout_edit_coolect_books);
        radioGroip = (RadioGroup) findViewById(R.id.radio_group);
        radioCanBorrrow = (RadioButton) findViewById(R.id.radio_borrow);
        btnFeeMsg = (LinearLayout) findViewById(R.id.btn_collect_borrow_fee);
        radioSell = (RadioButton) findViewById(R.id.radio_sell);
        radioDrift = (RadioButton) findViewById(R.id.radio_drift);

        textFeeMsg = (TextView) findViewById(R.id.text_collect_borrow_fee);

        radioNotBorrow = (RadioButton) findViewById(R.id.radio_not_borrow);
        btnDelete = (Button) findViewById(R.id.btn_coolect_book_delete);
        btnAllSort = (Button) findViewById(R.id.btn_selectall);
        textSellPrice = (TextView) findViewById(R.id.text_collect_sell_price);

        editBookNumber = (EditText) findViewById(R.id.edit_book_number);
        layoutEditBookNumber = (LinearLayout) findViewById(R.id.layout_edit_book_number);

        layoutSelectMoney = (LinearLayout) findViewById(R.id.layout_select_money);
        listSelectMoney = (ListView) findViewById(R.id.list_select_money);
        btnCancelSelect = (Button) findViewById(R.id.btn_cancel_select_money);

        layoutSelectDiscount = (LinearLayout) findViewById(R.id.layout_select_discount);
        listSelectDiscount = (ListView) findViewById(R.id.list_select_discount);
        btnCancelDiscount = (Button) findViewById(R.id.btn_cancel_select_discount);

        btnBookDis = (Button) findViewById(R.id.btn_book_dis);
        btnBookCommon = (Button) findViewById(R.id.btn_book_comments);
        linearlayoutShare = (LinearLayout) findViewById(R.id.linearlayout_share);
        layoutShowNoImage = (LinearLayout) findViewById(R.id.item_show_no_image);
        textCoverTitle = (TextView) findViewById(R.id.item_cover_title);
        radioEditBorrowNumber = (RadioButton) findViewById(R.id.radio_borrow_number);

        progress = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The activity draws its own title bar from the layout, so the system action bar is
        // hidden.
        getActionBar().hide();
        textTitle.setText("详情");
        // Every request in this class goes through this helper, which is given the activity and
        // the progress bar; it has to exist before requestBookDetail below.
        apiHelper = new ApiHelper(this, this, progress);
        // 根据不同情况显示编辑按钮和提交所有操作按钮
        btnAllSort.setVisibility(View.GONE);
        btnEdit.setImageResource(R.drawable.icon_edit);
        btnEdit.setVisibility(View.VISIBLE);
        layoutEditBookNumber.setVisibility(View.VISIBLE);
        // Editing is offered unless the screen was opened from a find-book list or the edit extra
        // is false. updateUI later reads this visibility to hide the borrow and buy buttons.
        if ((type != null && "findBookList".equals(type))
                || mEdit == false) {
            btnEdit.setVisibility(View.GONE);
        }

        // 获得传递的图书信息（bookList）
        Intent intent = getIntent();
        // A passed BookList overrides the bookid extra and is stored as the current booklist,
        // which onDestroy resets.
        if (intent != null && intent.hasExtra("bookList")) {
            bookList = (BookList) intent.getSerializableExtra("bookList");
            AppUtility.setCurrentBooklist(bookList);
            // The same id is stored as text here and added again to editBookIdList below, so edit
            // and delete target the same holding.
            editBookHoldingIdList.add(bookList.getId() + "");
            bookid = bookList.getBookid() + "";
            if (!StringUtils.isEmpty(bookList.getLibid())) {
                libid = bookList.getLibid();
            }
            editBookIdList.add(bookList.getId());
        }
        // The detail request goes out here; everything that depends on its data waits for the 181
        // reply in onApiReturn.
        requestBookDetail();

        // An empty userid stands for no signed-in user and is passed on as is.
        if (AppUtility.user != null) {
            userid = AppUtility.user.getUserId();
        } else {
            userid = "";
        }

        // 钱数的显示
        popAdapter = new PopAdapter(this);
        listSelectMoney.setAdapter(popAdapter);
        // The first entry is a label that the item listener maps to fee "0"; the others are used
        // as the fee text directly, for example picking 10 sets money to "10".
        moneyList = new ArrayList<String>();
        moneyList.add("免费");
        moneyList.add("5");
        moneyList.add("10");
        moneyList.add("15");
        popAdapter.setData(moneyList);
        popAdapter.notifyDataSetChanged();

        // Index 0 is the original-price label and entries 1 to 9 are discount labels.
        // CommonUtil.getDisCount turns the picked label into the int sent with the edit request.
        moneyDiscountList = new ArrayList<String>();
        moneyDiscountList.add("原价");
        moneyDiscountList.add("1折");
        moneyDiscountList.add("2折");
        moneyDiscountList.add("3折");
        moneyDiscountList.add("4折");
        moneyDiscountList.add("5折");
        moneyDiscountList.add("6折");
        moneyDiscountList.add("7折");
        moneyDiscountList.add("8折");
        moneyDiscountList.add("9折");
        discountAdapter = new DiscountAdapter(this);
        listSelectDiscount.setAdapter(discountAdapter);
        discountAdapter.setData(moneyDiscountList);
        discountAdapter.notifyDataSetChanged();

        // 图书借阅费用
        money = "0";

        // 初始化默认的简介界面
        bookDisFragment = new BookDetailDisFragment();
        // mContent always names the fragment on screen, so switchContent knows which one to hide
        // next.
        mContent = bookDisFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.child_container, bookDisFragment).commit();
    }

    /**
     * 设置监听器的方法
     */
    private void setListener() {
        // The edit-panel controls are wired together with the main buttons, though the panel stays
        // hidden until the edit button opens it.
        btnBack.setOnClickListener(this);
        btnBorrow.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnStore.setOnClickListener(this);
        linearlayoutShare.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        btnFeeMsg.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancelSelect.setOnClickListener(this);
        btnCancelDiscount.setOnClickListener(this);
        btnBookDis.setOnClickListener(this);
        btnBookCommon.setOnClickListener(this);
        radioEditBorrowNumber.setOnClickListener(this);

        // 点击选择列表外的区域时隐藏选择列表
        layoutSelectDiscount.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the overlay on the touch-down event and returns false, so the event is
                // left unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutSelectDiscount.setVisibility(View.GONE);
                }
                return false;
            }
        });
        layoutSelectMoney.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutSelectMoney.setVisibility(View.GONE);
                }
                return false;
            }
        });
        listSelectDiscount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The discount int is derived from the label, while the label itself is shown as
                // the sale price text.
                discount = CommonUtil.getDisCount(moneyDiscountList
                        .get(position));
                textSellPrice.setText(moneyDiscountList.get(position));
                layoutSelectDiscount.setVisibility(View.GONE);
            }
        });
        listSelectMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The free label is compared by text and mapped to "0"; any other entry becomes
                // the fee string, and the chosen label is shown as the fee.
                if (moneyList.get(position).equals("免费")) {
                    money = 0 + "";
                } else {
                    money = moneyList.get(position);
                }

                textFeeMsg.setText(moneyList.get(position));
                layoutSelectMoney.setVisibility(View.GONE);
            }
        });
        radioGroip
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Every branch first resets all four radio texts to the idle colour, then
                        // whitens the chosen one. Only the borrowable choice keeps the fee picker
                        // enabled, and choosing sell also opens the dialog for a discount or a
                        // fixed price.
                        switch (checkedId) {
                            case R.id.radio_borrow:
                                initRadioButton();
                                btnFeeMsg.setEnabled(true);
                                radioCanBorrrow
                                        .setTextColor(getResources().getColor(R.color.white));
                                status = 1;
                                break;

                            case R.id.radio_not_borrow:
                                initRadioButton();
                                btnFeeMsg.setEnabled(false);
                                radioNotBorrow
                                        .setTextColor(getResources().getColor(R.color.white));
                                status = 4;
                                break;
                            case R.id.radio_sell:
                                initRadioButton();
                                btnFeeMsg.setEnabled(false);
                                radioSell.setTextColor(getResources().getColor(R.color.white));
                                status = 3;
                                showSellDialog();
                                break;
                            case R.id.radio_drift:
                                initRadioButton();
                                btnFeeMsg.setEnabled(false);
                                radioDrift.setTextColor(getResources().getColor(R.color.white));
                                status = 5;
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; ids that are not listed fall through to default and do
        // nothing.
        switch (v.getId()) {

            case R.id.btn_book_borrow:
                addOrderitem();
                break;
            case R.id.linearlayout_share: {
                // Details are null until the first 181 reply, so sharing is ignored before then.
                if (showBookDetails == null) {
                    break;
                }
                // The share link fills only the bookid parameter; the record and library code
                // parameters are left empty.
                String baseUrl = String.format(
                        "%s/cloudils/book/sdll/share?bookrecno=%s&libcode=%s&bookid=%s", "http://share.example",
                        "", "", bookid);

                // The cover bitmap is taken from whatever drawable the image view currently holds.
                Bitmap bitmap = ImageUtils.drawable2Bitmap(imageBook.getDrawable());

                String defaultContent = "《" + showBookDetails.getTitle() + "》的更多详情尽在" + baseUrl;
                setShareContent(this, defaultContent, baseUrl, bitmap, R.drawable.launcher);
                addCustomPlatforms();
            }
            break;
            case R.id.btn_book_dis:
                // Both tab buttons are reset to the outlined style before the chosen one is
                // filled, so only one tab looks selected.
                initComDisButton();
                btnBookDis
                        .setBackgroundResource(R.drawable.bg_round_left_color_a0a0a0);
                btnBookDis.setTextColor(getResources().getColor(R.color.white));

                // Each fragment is created once and reused, so switchContent can show it again
                // instead of adding a new one.
                if (bookDisFragment == null) {
                    bookDisFragment = new BookDetailDisFragment();
                }
                switchContent(mContent, bookDisFragment);
                break;
            case R.id.btn_book_comments:
                initComDisButton();
                btnBookCommon
                        .setBackgroundResource(R.drawable.bg_round_right_color_a0a0a0);
                btnBookCommon.setTextColor(getResources().getColor(R.color.white));
                if (bookCommon == null) {
                    bookCommon = new BookCommentFragment();
                }
                switchContent(mContent, bookCommon);
                break;
            case R.id.btn_menu_left:
                // Returns RESULT_OK only if an edit or removal succeeded earlier; otherwise
                // RESULT_CANCELED.
                setResult(finish_result);
                finish();
                break;
            case R.id.btn_like:
                startLike();
                break;
            case R.id.btn_store:
                startStore();
                break;
            case R.id.btn_cancel_select_money:
                layoutSelectMoney.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_select_discount:
                layoutSelectDiscount.setVisibility(View.GONE);
                break;
            case R.id.btn_menu_right: {
                if (showBookDetails == null) {
                    break;
                }
                // Editing is allowed only when no copy is lent out. With 3 total and 3 remaining
                // the panel opens; with 3 total and 2 remaining the lent-out message is shown
                // instead.
                if (showBookDetails.getTotalnum() == showBookDetails.getRemainnum()) {
                    if (!isEdit) {
                        layoutEdit.setVisibility(View.VISIBLE);
                        btnEdit.setImageResource(R.drawable.done);
                        setViewClick(false);
                    } else {
                        // The first press opened the panel, so this press validates the copy count
                        // before submitting.
                        String bn = editBookNumber.getText().toString();
                        if (bn == null || "".equals(bn)) {
                            StringUtils.showMsg(this, "请输入书本数量");
                            break;
                        }

                        if ("0".equals(bn)) {
                            StringUtils.showMsg(this, "书本数量不能为0");
                            break;
                        }
                        // parseInt expects digits only; for example "3" sets bookNumber to 3.
                        bookNumber = Integer.parseInt(bn);

                        // Sends status, money (fee or sale price), holding ids, count and
                        // discount. The panel closes at once, and a successful 179 reply reloads
                        // the details.
                        requestEditBooks(status + "", money, editBookHoldingIdList, bookNumber, discount);
                        layoutEdit.setVisibility(View.GONE);
                        btnEdit.setImageResource(R.drawable.icon_edit);
                        setViewClick(true);
                    }
                    // Reached only when the count passed validation or the panel was just opened,
                    // so each press alternates between opening and submitting.
                    isEdit = !isEdit;
                } else {
                    StringUtils.showMsg(this, "该书处于外借中，无法进行编辑");
                }
            }
            break;
            case R.id.radio_borrow_number:
                // Reveals the count field, which updateUI pre-fills with the total number of
                // copies.
                editBookNumber.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_collect_borrow_fee:
                layoutSelectMoney.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_coolect_book_delete:
                askDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * radiobutton 设置颜色
     */
    private void initRadioButton() {

        // Resets all four status choices to the idle colour; the checked-change listener then
        // highlights one.
        radioCanBorrrow.setTextColor(getResources().getColor(R.color.color_ffaf31));
        radioNotBorrow.setTextColor(getResources().getColor(R.color.color_ffaf31));
        radioDrift.setTextColor(getResources().getColor(R.color.color_ffaf31));
        radioSell.setTextColor(getResources().getColor(R.color.color_ffaf31));
    }


    /**
     * Kept in a field so the dialog's own button listeners can dismiss it, and so reopening first
     * dismisses a copy still on screen.
     */
    private AlertDialog sellDialog;

    private void showSellDialog() {

        // Dismissing a showing dialog first prevents two sell dialogs from stacking when sell is
        // checked again.
        if (sellDialog != null && sellDialog.isShowing()) {
            sellDialog.dismiss();
        }
        View view = getLayoutInflater().inflate(R.layout.layout_sell_dialog,
                null);

        Button btnDiscount = (Button) view.findViewById(R.id.btn_discount);
        Button btnPrice = (Button) view.findViewById(R.id.btn_price);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the discount overlay; its item listener then sets discount and the price
                // label.
                layoutSelectDiscount.setVisibility(View.VISIBLE);
                sellDialog.dismiss();
            }
        });
        btnPrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The price dialog opens before this one is dismissed; the two dialogs are
                // independent.
                showSellPriceDialog();
                sellDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sellDialog.dismiss();
            }
        });
        sellDialog = new AlertDialog.Builder(this, R.style.alertdialog).setView(view)
                .create();
        sellDialog.show();
    }

    /**
     * Held in a field for the same dismiss-and-reopen handling as sellDialog.
     */
    private AlertDialog sellPriceDialog;

    private void showSellPriceDialog() {

        if (sellPriceDialog != null && sellPriceDialog.isShowing()) {
            sellPriceDialog.dismiss();
        }
        View view = getLayoutInflater().inflate(
                R.layout.layout_sell_price_dialog, null);
        final EditText editPrice = (EditText) view
                .findViewById(R.id.edt_sell_price);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_price);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sellPriceDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String price = editPrice.getText().toString();
                // An entered price replaces money. Fee and sale price share that field, so
                // whichever was set last goes with the edit request; the currency suffix is added
                // only to the label.
                if (price != null && !"".equals(price)) {
                    money = price;
                    textSellPrice.setText(money + "元");
                    sellPriceDialog.dismiss();
                } else {
                    StringUtils.showMsg(ShowBookDetailsActivity.this, "请输入出售价格");
                }
            }
        });
        sellPriceDialog = new AlertDialog.Builder(this, R.style.alertdialog).setView(view)
                .create();
        sellPriceDialog.show();
    }

    /**
     * 请求数据 bookdetails
     */
    private void requestBookDetail() {
        // If the request cannot be built, the exception is printed and no reply arrives, so the
        // screen keeps its layout defaults.
        try {
            apiHelper.queryShowBookDetails(libid, bookid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each if compares handle with a different constant, so at most one branch runs per reply; for
     * most handles, success 1 means the request worked.
     */
    @Override
    public void onApiReturn(int handle, int success, String string) {
        super.onApiReturn(handle, success, string);
        // On success it asks for like and store state and then redraws from the cached details; on
        // failure the server message is shown.
        if (handle == 181) {
            if (success == 1) {
                // 请求成功  刷新UI
                queryBookPraiseInfo();
                updateUI();
            } else {
                StringUtils.showMsg(this, string);
            }
        }
        // On success it marks the result OK and queries like and store state again, so the count
        // and icons follow the change.
        if (handle == 169) {
            if (success == 1) {
                setResult(RESULT_OK);
                queryBookPraiseInfo();
            }
        }
        // Reads the cached praise info: isLike equal to 1 shows the liked icon, and isStore equal
        // to 0 shows the not-stored icon and label.
        if (handle == 175) {
            if (success == 1) {
                BookPraiseInfo bookPraiseInfo = AppUtility.getBookPraiseInfo();
                textLikeNum.setText(bookPraiseInfo.getLikeNum() + "");
                // Any isLike value other than 1 counts as not liked.
                if (1 == bookPraiseInfo.getIsLike()) {
                    btnLike.setImageResource(R.drawable.icon_reminder_praised);
                } else {
                    btnLike.setImageResource(R.drawable.icon_reminder);
                }
                if (bookPraiseInfo.getIsStore() == 0) {
                    btnStore.setImageResource(R.drawable.icon_fav_normal);
                    textStoreMsg.setText("收藏");
                } else {
                    btnStore.setImageResource(R.drawable.icon_fav_select);
                    textStoreMsg.setText("已收藏");
                }
            }
        }
        // On success it shows the message, returns RESULT_OK and closes the screen, since the
        // holding no longer applies.
        if (handle == 180) {
            if (success == 1) {
                StringUtils.showMsg(this, string);
                finish_result = RESULT_OK;
                setResult(RESULT_OK);
                finish();
            } else {

                StringUtils.showMsg(this, string);
            }
        }
        // On success it marks the result OK and reloads the details so the screen shows the new
        // values.
        if (handle == 179) {
            if (success == 1) {
                finish_result = RESULT_OK;
                requestBookDetail();
                StringUtils.showMsg(this, string);
            } else {
                StringUtils.showMsg(this, string);
            }
        }
        // Routes by success code. Each negative code opens a screen whose OK result retries the
        // order through onActivityResult (requests 20 and 27), while code 1 opens BorrowActivity
        // under request 21.
        if (handle == 109) {
            // Runs for every code. The button becomes clickable again only when updateUI redraws a
            // borrowable state, for example after the reload that follows request 21.
            btnBorrow.setClickable(false);
            // 查询信息 需要判断
            switch (success) {
                case -9:
                    showNoPhoneBindDialog();
                    break;
                // Both shortfalls are passed on, using the saving and integral values from the
                // cached borrow info.
                case -8:
                    // 押金和积分不足
                    Toast.makeText(this, "押金积分不足，请转入押金和充值积分", Toast.LENGTH_SHORT).show();
                    Intent intent3 = new Intent(this, PrepayDespoitAndCreditActivity.class);
                    intent3.putExtra("depositNeed", AppUtility.getReturnBorrowedInfo().getSaving());
                    intent3.putExtra("integralNeed", AppUtility.getReturnBorrowedInfo().getIntegral());
                    startActivityForResult(intent3, 20);
                    break;
                case -7:
                    // 押金不足
                    Toast.makeText(this, "押金不足，请转入押金", Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent(this, DepositInActivity.class);
                    intent2.putExtra("deposit_need", AppUtility.getReturnBorrowedInfo().getSaving());
                    startActivityForResult(intent2, 20);
                    break;
                // Opens the deposit screen in book-price mode with the required saving as the
                // amount.
                case -2:
                    Intent intent1 = new Intent(this, PrepayDepositActivity.class);
                    intent1.putExtra("showDepositByBookPrice", true);
                    intent1.putExtra("money", AppUtility.getReturnBorrowedInfo().getSaving());
                    startActivityForResult(intent1, 20);
                    break;
                // Passes the needed, loan, available and total integral figures; request 27 is
                // retried on OK just like 20.
                case -1:
                    // 积分不足
                    Intent intent = new Intent(this, PrepayCreditActivity.class);
                    intent.putExtra("integralNeed", AppUtility.getReturnBorrowedInfo().getIntegral());
                    intent.putExtra("integralBook", AppUtility.getReturnBorrowedInfo().getLoanIntegral());
                    intent.putExtra("integralCanUse", AppUtility.getReturnBorrowedInfo().getAvailableIntegral());
                    intent.putExtra("integraltotal", AppUtility.getReturnBorrowedInfo().getTotalIntegral());
                    startActivityForResult(intent, 27);
                    break;
                // Opens the borrow list; returning from it under request 21 reloads the details
                // whatever the result.
                case 1:
                    // 成功提交单子
                    Intent currentBorrowIntent = new Intent(this, BorrowActivity.class);
                    startActivityForResult(currentBorrowIntent, 21);
                    break;
                // Any other code just shows the server message.
                default:
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Request codes 20, 21 and 27 are the ones started from onApiReturn, and 10 is the one started
     * by onLogin; 16 and 18 are handed to the comment fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("onActivityResult", "=================================");
        // Forwarded only if the comment fragment has been created; otherwise the result is
        // dropped.
        if (requestCode == 16) {
            if (bookCommon != null) {
                bookCommon.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 18) {
            if (bookCommon != null) {
                bookCommon.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 10) {

            // After the login screen returns, userid is refreshed and queryFavBookList is sent;
            // the like, store or borrow action that led to login is not repeated.
            if (AppUtility.user != null) {
                userid = AppUtility.user.getUserId();
            } else {
                userid = "";
            }
            try {
                apiHelper.queryFavBookList(bookid, userid, "1", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 20 || requestCode == 27) {
            // Only an OK result from a top-up screen retries the order, which shows the points
            // dialog again.
            if (resultCode == RESULT_OK) {
                // 重新提交信息
                addOrderitem();
            }
        } else if (requestCode == 21) {
            // Reloads the details so counts and button states reflect the new borrow.
            requestBookDetail();
        }
    }

    /**
     * 更新UI的方法
     */
    private void updateUI() {
        // 从缓存中获得数据
        showBookDetails = AppUtility.getShowBookDetails();
        // When the loan price is 0, the list price text is parsed after removing CNY and the
        // fullwidth yen sign. For example "CNY 25.80" gives 25, because longValue truncates;
        // unparsable text keeps 0.
        intergral = showBookDetails.getLoanprice();
        if (intergral == 0 && showBookDetails.getPrice() != null) {
            String m = showBookDetails.getPrice().replace("CNY", "").replace("\uffe5", "").trim();
            try {
                intergral = Double.valueOf(m).longValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Adds the configured logistics value, for example 25 + 5 gives "30", which the borrow
        // dialog shows.
        priceNumber = String.valueOf(intergral + AppUtility.getMetadataConfig().getLogistics());
        String sImage = showBookDetails.getBookjpgs();
        // Only paths starting with a slash are loaded by appending them to the base image URL;
        // anything else shows the title placeholder instead of a cover.
        if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
            // 图片
            imageBook.setVisibility(View.VISIBLE);
            layoutShowNoImage.setVisibility(View.GONE);
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl()
                    + "%s", sImage);
            Log.e("imgUrl", imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, imageBook, ImageLoadUtils.getOptions());
        } else {
            imageBook.setVisibility(View.GONE);
            layoutShowNoImage.setVisibility(View.VISIBLE);
            String title = showBookDetails.getTitle();
            textCoverTitle.setText(title);
        }

        textBookName.setText(showBookDetails.getTitle());
        textBookAuther.setText(showBookDetails.getAuthor());
        textBookPublisher.setText(showBookDetails.getPublisher());
        textBookISBN.setText(showBookDetails.getIsbn());

        textBookTotalNum.setText("总计本数:" + showBookDetails.getTotalnum());
        // The branches compare the status text with HoldingStatus values and decide which of buy
        // and borrow to show, and whether borrowing is clickable.
        if (showBookDetails.getStatus() != null && !"".equals(showBookDetails.getStatus())) {
            if (HoldingStatus.CANBORROW.getValue().equals(showBookDetails.getStatus())
                    || HoldingStatus.RAFTING.getValue().equals(showBookDetails.getStatus())) {
                // 该书可以借阅或者为漂流书，不能购买
                btnBuy.setVisibility(View.GONE);
                btnBorrow.setVisibility(View.VISIBLE);
                layoutButton.setVisibility(View.VISIBLE);
                // Borrowable or drifting books can be borrowed only while copies remain; with 0
                // remaining the button is relabelled and made unclickable.
                if (showBookDetails.getRemainnum() > 0) {
                    textBookBorrowNum.setText("可借本数:" + showBookDetails.getRemainnum());
                    btnBorrow.setClickable(true);
                } else {
                    btnBorrow.setText("不可借阅");
                    btnBorrow.setClickable(false);
                }
            } else if (HoldingStatus.CANSALE.getValue().equals(showBookDetails.getStatus())) {
                // 该书可以售卖，可以借阅  可以购买进行借阅
                btnBuy.setVisibility(View.VISIBLE);
                btnBorrow.setVisibility(View.VISIBLE);
                layoutButton.setVisibility(View.VISIBLE);
                textBookBorrowNum.setText("剩余本数:" + showBookDetails.getRemainnum());
                btnBorrow.setClickable(true);
            } else if (HoldingStatus.BESPEAK.getValue().equals(showBookDetails.getStatus())) {
                // 预约状态，可预约，不可购买
                btnBuy.setVisibility(View.GONE);
                btnBorrow.setText("预约");
                btnBorrow.setVisibility(View.VISIBLE);
                layoutButton.setVisibility(View.VISIBLE);
                textBookBorrowNum.setText("可借本数:" + showBookDetails.getRemainnum());
                btnBorrow.setClickable(true);
            } else if (HoldingStatus.BORROWED.getValue().equals(showBookDetails.getStatus())) {
                // 已借出状态，不可以预约，不可购买，剩余本数
                layoutButton.setVisibility(View.VISIBLE);
                btnBorrow.setVisibility(View.GONE);
                btnBuy.setVisibility(View.GONE);
                textBookBorrowNum.setText("剩余本数:" + showBookDetails.getRemainnum());
            } else {
                layoutButton.setVisibility(View.VISIBLE);
                btnBorrow.setVisibility(View.GONE);
                btnBuy.setVisibility(View.GONE);
                textBookBorrowNum.setText("剩余本数:" + showBookDetails.getRemainnum());
            }
            textBookMoney.setText(showBookDetails.getPrice());
            textBookStatus.setText(HoldingStatus.getDisplayText(showBookDetails.getStatus()));

            // A visible edit button hides borrow and buy whatever the status, so one screen never
            // offers editing and borrowing together.
            if (View.GONE != btnEdit.getVisibility()) {
                btnBorrow.setVisibility(View.GONE);
                btnBuy.setVisibility(View.GONE);
            }
        } else {
            layoutButton.setVisibility(View.VISIBLE);
            btnBorrow.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
            textBookMoney.setVisibility(View.GONE);
            textBookStatus.setVisibility(View.GONE);
            textBookBorrowNum.setText("剩余本数:" + showBookDetails.getRemainnum());
        }


        // When personal borrowing is switched off in the metadata config, the button row becomes
        // INVISIBLE, which keeps its space in the layout.
        if (!AppUtility.getMetadataConfig().isMenuOpen("enablePersonalBorrow")) {
            layoutButton.setVisibility(View.INVISIBLE);
        }

        // 编辑数量
        editBookNumber.setText(showBookDetails.getTotalnum() + "");

    }

    /**
     * Puts both tabs into the outlined grey style; the caller then fills in the selected one.
     */
    private void initComDisButton() {
        btnBookDis.setBackgroundResource(R.drawable.bg_round_left_color_ffffff_line_a0a0a0);
        btnBookDis.setTextColor(getResources().getColor(R.color.color_a0a0a0));
        btnBookCommon
                .setBackgroundResource(R.drawable.bg_round_right_color_ffffff_line_a0a0a0);
        btnBookCommon.setTextColor(getResources().getColor(R.color.color_a0a0a0));
    }

    /**
     * Each fragment is added once and afterwards only hidden or shown, so its state survives tab
     * switches. commitAllowingStateLoss lets the switch go through even after state is saved. from
     * must be the fragment on screen, which callers supply as mContent.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                // The current fragment is hidden in both branches, so only the target stays
                // visible.
                transaction.hide(from);
                transaction.add(R.id.child_container, to); // 隐藏当前的fragment，add下一个到Activity中
                transaction.commitAllowingStateLoss();
            } else {
                transaction.hide(from);
                transaction.show(to); // 隐藏当前的fragment，显示下一个
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * If the request cannot be built, the exception is printed and no 179 reply follows, so the
     * details are not reloaded.
     */
    private void requestEditBooks(String status, String money, List<String> bookidList, int booknum, int discount) {
        try {
            apiHelper.editBookFromLib(status, money, bookidList, booknum,discount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the removal call and prints any JSONException, so a failure never reaches the caller.
     */
    private void requestRemoveBooks(String libid, List<String> holdings, int operationType) {
        try {
            apiHelper.removeBookFromLib(libid, holdings, operationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is stored in the dialog field; it removes the holding only when the positive
     * button is pressed.
     */
    private void askDeleteDialog() {
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("是否确定删除选中的图书。")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removal uses the current study's libid, not the libid field that may
                        // come from otherlibid or the BookList, together with editBookIdList and
                        // operation type 3.
                        requestRemoveBooks(AppUtility.getMyStudyMo().getLibid(), editBookIdList, 3);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 点赞
     */
    private void startLike() {
        // A signed-in user sends praiseBook(2). Otherwise saved credentials trigger a login
        // request, and without them the login screen opens under request code 10.
        if (AppUtility.user != null) {
            praiseBook(2);
        } else {
            // 未登录时先尝试自动登录，否则跳转到登陆界面
            loginCode = 10;
            if (AppUtility.checkMyAccount()) {
                try {
                    apiHelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                onLogin();
            }
        }
    }

    /**
     * 收藏
     */
    private void startStore() {
        // Same login handling as startLike, but a signed-in user sends praiseBook(4).
        if (AppUtility.user != null) {
            praiseBook(4);
        } else {
            // 未登录时先尝试自动登录，否则跳转到登陆界面
            loginCode = 10;
            if (AppUtility.checkMyAccount()) {
                try {
                    apiHelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                onLogin();
            }
        }
    }

    /**
     * The request code equals loginCode, so onActivityResult reaches its 10 branch when login
     * returns.
     */
    private void onLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginType", loginCode);
        startActivityForResult(intent, loginCode);
    }

    /**
     * Clears the current booklist that initData stored from the intent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtility.resetCurrentBooklist();
    }

    /**
     * 添加借阅订单
     */
    private void addOrderitem() {
        // A signed-in user goes straight to the points confirmation; otherwise the same login
        // handling as startLike applies.
        if (AppUtility.user != null) {
            showBookIntergralInfo();
        } else {
            // 未登录时先尝试自动登录，否则跳转到登陆界面
            loginCode = 10;
            if (AppUtility.checkMyAccount()) {
                try {
                    apiHelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                onLogin();
            }
        }

    }

    /**
     * Shows priceNumber, which stays empty until updateUI has run, and places the order only on
     * confirm.
     */
    private void showBookIntergralInfo() {
        new AlertDialog.Builder(this, R.style.alertdialog).setTitle("书香园区")
                .setMessage("借阅该书需要" + priceNumber + "积分？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabled before the request so a second tap cannot send a duplicate
                        // order; updateUI re-enables it.
                        btnBorrow.setClickable(false);
                        try {
                            // The book id text must parse as a long. A parse failure is caught by
                            // the broad catch and printed, so no order is sent.
                            apiHelper.addOrderitem(Long.valueOf(showBookDetails.getBookid()), AppUtility.user.getUserDistrict(), AppUtility.user.getUserAppartment(), libid, 2, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Confirm opens the phone change screen without a result, so borrowing must be started again
     * afterwards.
     */
    private void showNoPhoneBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_phone_bind);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ShowBookDetailsActivity.this,
                        ChangePhoneActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Called with false while the edit panel is open, so like, store, share and the two tabs
     * ignore taps, and with true after submit.
     */
    private void setViewClick(boolean flag) {
        btnStore.setClickable(flag);
        btnLike.setClickable(flag);
        linearlayoutShare.setClickable(flag);
        btnBookDis.setClickable(flag);
        btnBookCommon.setClickable(flag);
    }

    /**
     * 查询点赞和收藏信息
     */
    private void queryBookPraiseInfo() {
        // Asks for the like and store state of this book in libid; the reply is read from the
        // cached praise info in the 175 branch.
        try {
            apiHelper.queryBookPraiseInfo(bookid, libid, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点赞或收藏
     *
     * @param optype 操作类型
     */
    private void praiseBook(int optype) {
        // optype picks the action: startLike passes 2 and startStore passes 4; exceptions are
        // printed, not rethrown.
        try {
            apiHelper.praiseBook(bookid, optype, libid, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
