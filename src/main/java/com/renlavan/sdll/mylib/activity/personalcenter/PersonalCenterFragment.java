/*
 * Runs the personal-center screen: it shows the signed-in user's profile, counts and avatar from
 * the shared AppUtility.user, and a menu whose rows are shown or hidden by remote metadata
 * switches and a sale-book flag. onActivityCreated binds views, then builds ApiHelper and draws
 * the state, then registers clicks, and later steps rely on that order. Every tap goes to onClick,
 * which lets only logout, feedback, common problems and cache clearing run without a user. For any
 * other tap with no user, tryLogin stores the view id in loginCode and either sends a silent login
 * with stored credentials or opens the login screen. ApiHelper replies come back through
 * onApiReturn: a successful login replays the stored action, the logout reply clears the screen,
 * and handle 197 redraws the profile texts. The goLogin flag tells onResume whether to redraw
 * after the login screen or to ask for fresh counts.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.BadgeUtil;
import com.renlavan.mylib.util.DataCleanManager;
import com.renlavan.mylib.util.FeatureOptionUtils;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.view.RoundImageView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.CurrentBalanceActivity;
import com.renlavan.sdll.mylib.activity.PackageActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyFragment;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyScanActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudySettingActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDepositActivity;
import com.renlavan.sdll.mylib.activity.salebook.AddGoodsActivity;
import com.renlavan.sdll.mylib.activity.salebook.MySaleBookListActivity;
import com.renlavan.sdll.mylib.activity.salebook.SaleBookOrderManagerActivity;
import com.renlavan.sdll.mylib.activity.salebook.SaleBookOrderManagerBuyerActivity;
import com.renlavan.sdll.mylib.fragment.SuperFrament;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * Overrides the SuperFrament hooks findView, initData, setListener, onClick and onApiReturn. The
 * fragment itself is passed to every row as its click listener and to ApiHelper as the owner of
 * replies.
 */
public class PersonalCenterFragment extends SuperFrament {
    /**
     * View references filled by findView; they stay null until onActivityCreated runs, so no
     * method that touches them may be called earlier.
     */
    private TextView textTitle;
    private RoundImageView imageHead;
    private TextView textCardNo;
    private TextView username;
    private LinearLayout btnMyFav;
    private TextView textFavNumber;
    private LinearLayout btnMsg;
    private TextView textMsgNubmer;
    private LinearLayout btnFetchBookLocation;
    private TextView textfetchBookLocation;
    private LinearLayout btnCurretnBorrow;
    private TextView textCurrentBorrow;
    private LinearLayout btnOrder;
    private LinearLayout btnReturnBook;
    private LinearLayout btnPrePayBook;
    private LinearLayout btnBorrowBook;
    private LinearLayout btnShowBook;
    private LinearLayout btnSendBook;
    private LinearLayout btnMyInfo;
    private LinearLayout btnChangePassword;
    private LinearLayout btnChangeMobile;
    private Button btnLogout;
    private Button btnLogin;
    private LinearLayout btnFeedback;
    private LinearLayout btnPrepayDeposit;
    private LinearLayout btnMyFan;
    private LinearLayout btnMyFocus;
    private LinearLayout btnMyWallet;
    private LinearLayout btnCurretnBalance;
    private LinearLayout btnCommonProblem;

    /**
     * Request code used when the pick-up address screen is opened from the login replay path;
     * onActivityResult matches on it to reread the address text. It is compared only in
     * onActivityResult, so the same number used as a handle in onApiReturn does not clash with it.
     */
    public static final int PICKUP_ADDRESS_CODE = 100;
    private LinearLayout btnSwipeCache;

    /**
     * Wallet status copied from AppUtility.getWalletInfo() in the handle 196 branch; only the
     * exact string "1" takes the toast path, and any other value, null included, opens the deposit
     * screen.
     */
    private String status;

    /**
     * Avatar path from the user record, appended to the metadata base image URL to build the
     * address the image loader fetches.
     */
    private String sImage;

    /**
     * Inflated layout kept across onCreateView calls, so a recreated fragment view reuses the same
     * tree.
     */
    private View rootView;

    /**
     * Spinner passed to ApiHelper when it is built in initData.
     */
    private ProgressBar progress;
    /**
     * Built in initData; tryLogin, launchLogout and requestSpecialCounts all use it, so none of
     * them may run before initData.
     */
    private ApiHelper apihelper;
    private TextView versionName;
    private LinearLayout btnMyStudyInfo;
    private TextView textMyFanNumber;
    private TextView textMyFocusNumber;
    private View viewDivideLine;
    private LinearLayout btnSaleBookOrderManage;
    private LinearLayout btnSaleBookOrderManageBuyer;
    private LinearLayout btnGoodManage;
    private LinearLayout btnAddGoodManage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call and returns the cached tree after that. attachToRoot is
        // false because the fragment framework attaches the returned view to the container itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_info,
                    container, false);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run first because initData writes into the views and setListener registers
        // on them; reordering these three calls dereferences null fields.
        findView();
        initData();
        setListener();
    }

    /**
     * Records the id of the view whose action needs a login, so the handle 101 branch of
     * onApiReturn can resume that action. When AppUtility.checkMyAccount passes, a background
     * login with the stored name and password goes through ApiHelper. Otherwise the login screen
     * opens. If building the request throws JSONException, the trace is printed, loginCode stays
     * set and no request is sent.
     */
    private void tryLogin(int code) {
        loginCode = code;
        if (AppUtility.checkMyAccount()) {
            try {
                apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            doLogin();
        }
    }

    /**
     * Sets goLogin so the next onResume redraws the profile instead of requesting counts. The
     * login screen is started from the host activity with request code 40, so its result goes to
     * the activity and not to this fragment's onActivityResult.
     */
    private void doLogin() {
        goLogin = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivityForResult(intent, 40);
    }

    /**
     * Id of the action waiting for a login. It is R.id.btn_login when the silent login starts from
     * initData, which falls to the default branch in onApiReturn and only redraws.
     */
    private int loginCode;
    /**
     * True from the moment doLogin opens the login screen until the next onResume clears it.
     */
    private boolean goLogin = false;
    /**
     * Single handler for every registered view, dispatched by view id. Four ids (logout, feedback,
     * common problem and clear cache) skip the login gate. Any other tap with AppUtility.user null
     * is turned into tryLogin and replayed later from onApiReturn. Example: tapping the wallet row
     * while signed out stores R.id.btn_my_wallet in loginCode, and a login reply with success 1
     * then opens the wallet screen.
     */
    @Override
    public void onClick(View v) {
        // 以下为需要验证登录的操作
        if (v.getId() == R.id.btn_logout || v.getId() == R.id.btn_feedback
                || v.getId() == R.id.btn_common_problem || v.getId() == R.id.btn_swipe_cache) {
            // 不需要验证
        } else if (AppUtility.user == null) {
            // The early return means the switch below only runs for a signed-in user or for the
            // four exempt ids.
            tryLogin(v.getId());
            return;
        }
        switch (v.getId()) {
            // btn_login is not in the exempt list, so with no user the tap goes through tryLogin
            // with this id, and this case is reached only when a user is already set.
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.btn_return_book:
                Intent preReturnIntent = new Intent(getActivity(),
                        PreReturnBookActivity.class);
                startActivity(preReturnIntent);
                break;
            // Logout skips the gate, so this null check is what handles a tap with nobody signed
            // in. Otherwise only the request is sent here, and the screen is cleared once the
            // handle 100 reply arrives.
            case R.id.btn_logout:
                if (AppUtility.user == null) {
                    StringUtils.showMsg(getActivity(), "您已经退出登录");
                } else {
                    launchLogout();
                }
                break;
            // Started from the host activity with request code 28 and the requestStudyInfo extra,
            // so its result goes to the activity.
            case R.id.layout_my_study_info:
                Intent settingIntent = new Intent(getActivity(),MyStudySettingActivity.class);
                settingIntent.putExtra("requestStudyInfo", true);
                getActivity().startActivityForResult(settingIntent, 28);

                break;
            case R.id.btn_my_fan: {
                Intent MyFanIntent = new Intent(getActivity(), MyFanActivity.class);
                startActivity(MyFanIntent);
                break;
            }
            case R.id.btn_my_focus: {
                Intent MyFocusIntent = new Intent(getActivity(),
                        MyFocusActivity.class);
                startActivity(MyFocusIntent);
                break;
            }
            case R.id.btn_my_fav:
                Intent favIntent = new Intent(getActivity(),
                        MyFavActivity.class);
                startActivity(favIntent);
                break;
            case R.id.btn_msg:
                Intent msgIntent = new Intent(getActivity(),
                        MyMessageActivity.class);
                startActivity(msgIntent);
                break;
            case R.id.btn_current_borrow:
                Intent currentBorrowIntent = new Intent(getActivity(),
                        BorrowActivity.class);
                // The type extra selects the mode of the shared BorrowActivity; the history case
                // further down opens the same screen with "historyBorrow".
                currentBorrowIntent.putExtra("type", "currentBorrow");
                startActivity(currentBorrowIntent);
                break;
            case R.id.btn_fetch_book_location:
                Intent pickIntent = new Intent(getActivity(),
                        MyPickBookAddressActivity.class);
                startActivity(pickIntent);
                break;
            case R.id.btn_current_balance:
                Intent curretnBalanceIntent = new Intent(getActivity(),
                        CurrentBalanceActivity.class);
                startActivity(curretnBalanceIntent);
                break;
            case R.id.btn_my_order:
                Intent myOrderIntent = new Intent(getActivity(),
                        PackageActivity.class);
                startActivity(myOrderIntent);
                break;
            case R.id.btn_prepay_deposit:
                Intent prepayDepositIntent = new Intent(getActivity(),
                        PrepayDepositActivity.class);
                startActivity(prepayDepositIntent);
                break;
            case R.id.btn_my_wallet:
                Intent MyWalletIntent = new Intent(getActivity(),
                        MyWalletActivity.class);
                startActivity(MyWalletIntent);
                break;
            case R.id.btn_borrow_book:
                Intent borrowBookIntent = new Intent(getActivity(),
                        BorrowBookActivity.class);
                startActivity(borrowBookIntent);
                break;
            case R.id.btn_show_book:
                Intent scanIntent = new Intent(getActivity(),MyStudyScanActivity.class);
                // Request code 5 from the host activity. A direct tap opens the scanner without
                // checking the study library id, unlike the login replay path, which goes through
                // showBook.
                getActivity().startActivityForResult(scanIntent, 5);
                break;
            case R.id.btn_send_book_to_home:
                Intent sendBookIntent = new Intent(getActivity(),
                        SendBookHomeOrderActivity.class);
                startActivity(sendBookIntent);
                break;
            case R.id.btn_pre_pay_book:
                // Opens only for a non-null user whose libcodes are present and contain "ST"; when
                // either check fails, the tap does nothing.
                if (AppUtility.user!=null && AppUtility.user.getLibcodes()!=null && AppUtility.user.getLibcodes().contains("ST")) {
                    Intent prePayIntent = new Intent(getActivity(),
                            PrePayBookMainActivity.class);
                    startActivity(prePayIntent);
                }
                break;
            case R.id.btn_my_personal_info:
                Intent infoIntnet = new Intent(getActivity(),
                        MyInfoActivity.class);
                startActivity(infoIntnet);
                break;
            case R.id.btn_change_password:
                Intent pwdIntent = new Intent(getActivity(),
                        ChangePasswrodActivity.class);
                startActivity(pwdIntent);
                break;
            case R.id.btn_change_mobile:
                Intent phoneIntent = new Intent(getActivity(),
                        ChangePhoneActivity.class);
                startActivity(phoneIntent);
                break;

            // Exempt from the login gate, together with feedback and cache clearing, so it works
            // while signed out.
            case R.id.btn_common_problem:
                Intent commonProlemIntent = new Intent(getActivity(),CommonProblemActivity.class);
                getActivity().startActivity(commonProlemIntent);
                break;
            case R.id.btn_feedback:
                Intent feedbackIntent = new Intent(getActivity(),
                        FeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.btn_swipe_cache:
                // Exempt from the login gate; the dialog shows the cache size before anything is
                // deleted.
                onCleanImageMemory();
                break;
            case R.id.btn_sale_book_order_manage:
                Intent saleBookOrderManageIntent = new Intent(getActivity(), SaleBookOrderManagerActivity.class);
                getActivity().startActivity(saleBookOrderManageIntent);
                break;
            case R.id.btn_sale_book_order_manage_buyer:
                Intent saleBookOrderManageBuyerIntent = new Intent(getActivity(),
                        SaleBookOrderManagerBuyerActivity.class);
                getActivity().startActivity(saleBookOrderManageBuyerIntent);
                break;

            case R.id.btn_good_manage:
                Intent goodManageIntent = new Intent(getActivity(),
                        MySaleBookListActivity.class);
                getActivity().startActivity(goodManageIntent);
                break;
            case R.id.btn_add_good_manage:
                Intent addGoodIntent = new Intent(getActivity(),
                        AddGoodsActivity.class);
                getActivity().startActivity(addGoodIntent);
                break;
            case R.id.btn_history_borrow:
                Intent historyBorrowIntent = new Intent(getActivity(),
                        BorrowActivity.class);
                historyBorrowIntent.putExtra("type", "historyBorrow");
                startActivity(historyBorrowIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the logout request only; the texts and buttons are reset later by refreshUI when
     * handle 100 returns. If a JSONException is thrown, the trace is printed and the screen stays
     * signed in.
     */
    public void launchLogout() {
        try {
            apihelper.startLogout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current image cache size and, on confirm, empties both the memory and disk caches
     * of the image loader. If measuring the size throws, the error is logged and the dialog still
     * opens, with an empty size in its message.
     */
    public void onCleanImageMemory() {
        String cacheSize = "";
        try {
            cacheSize = DataCleanManager.getImageCacheSize();
        } catch (Exception e) {
            Log.e("mylib2", "计算图片缓存大小发生异常：" + e.getMessage(), e);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("清除缓存")
                .setMessage("当前图片缓存大小为" + cacheSize + "，是否清除？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                                // The cached config JSON held in AppUtility is dropped together
                                // with the images when the user confirms.
                                AppUtility.configJson = null;
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel only closes the dialog and leaves both caches and the
                                // config untouched.
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void findView() {
        textTitle = (TextView) rootView.findViewById(R.id.text_title);
        imageHead = (RoundImageView) rootView.findViewById(R.id.image_person_info_photo);
        textCardNo = (TextView) rootView.findViewById(R.id.text_personal_card_no);
        username = (TextView) rootView.findViewById(R.id.text_personal_username);
        btnCurretnBalance = (LinearLayout) rootView.findViewById(R.id.btn_current_balance);
        btnMyFav = (LinearLayout) rootView.findViewById(R.id.btn_my_fav);
        textFavNumber = (TextView) rootView.findViewById(R.id.text_personal_fav_number);
        btnMsg = (LinearLayout) rootView.findViewById(R.id.btn_msg);
        textMsgNubmer = (TextView) rootView.findViewById(R.id.text_personal_message_number);
        btnFetchBookLocation = (LinearLayout) rootView.findViewById(R.id.btn_fetch_book_location);
        textfetchBookLocation = (TextView) rootView.findViewById(R.id.text_personal_pick_number);
        btnCurretnBorrow = (LinearLayout) rootView.findViewById(R.id.btn_current_borrow);
        textCurrentBorrow = (TextView) rootView.findViewById(R.id.text_personal_current_borrow);
        btnOrder = (LinearLayout) rootView.findViewById(R.id.btn_my_order);
        btnPrePayBook = (LinearLayout) rootView.findViewById(R.id.btn_pre_pay_book);
        btnReturnBook = (LinearLayout) rootView.findViewById(R.id.btn_return_book);
        btnBorrowBook = (LinearLayout) rootView.findViewById(R.id.btn_borrow_book);
        btnShowBook = (LinearLayout) rootView.findViewById(R.id.btn_show_book);
        btnSendBook = (LinearLayout) rootView.findViewById(R.id.btn_send_book_to_home);
        btnMyInfo = (LinearLayout) rootView.findViewById(R.id.btn_my_personal_info);
        btnChangePassword = (LinearLayout) rootView.findViewById(R.id.btn_change_password);
        btnChangeMobile = (LinearLayout) rootView.findViewById(R.id.btn_change_mobile);
        btnMyWallet = (LinearLayout) rootView.findViewById(R.id.btn_my_wallet);
        btnMyFocus = (LinearLayout) rootView.findViewById(R.id.btn_my_focus);
        btnLogout = (Button) rootView.findViewById(R.id.btn_logout);//logout Button
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnFeedback = (LinearLayout) rootView.findViewById(R.id.btn_feedback);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        versionName = (TextView) rootView.findViewById(R.id.versionName);
        btnPrepayDeposit = (LinearLayout) rootView
                .findViewById(R.id.btn_prepay_deposit);
        btnMyFan = (LinearLayout) rootView.findViewById(R.id.btn_my_fan);
        btnMyStudyInfo = (LinearLayout) rootView.findViewById(R.id.layout_my_study_info);
        btnCommonProblem = (LinearLayout) rootView.findViewById(R.id.btn_common_problem);
        btnSwipeCache = (LinearLayout) rootView.findViewById(R.id.btn_swipe_cache);
        viewDivideLine = (View) rootView.findViewById(R.id.view_divide_line);
        textMyFanNumber = (TextView) rootView.findViewById(R.id.text_my_fan_number);
        textMyFocusNumber = (TextView) rootView.findViewById(R.id.text_my_focus_number);
        btnSaleBookOrderManage = (LinearLayout) rootView.findViewById(R.id.btn_sale_book_order_manage);
        btnSaleBookOrderManageBuyer = (LinearLayout) rootView.findViewById(R.id.btn_sale_book_order_manage_buyer);
        btnGoodManage = (LinearLayout) rootView.findViewById(R.id.btn_good_manage);
        btnAddGoodManage = (LinearLayout) rootView.findViewById(R.id.btn_add_good_manage);
    }

    @Override
    public void initData() {
        textTitle.setText(getResources().getString(R.string.me));
        apihelper = new ApiHelper(this,
                PersonalCenterFragment.this.getActivity(), progress);

        // Version label built from a fixed prefix followed by the app's version name.
        versionName.setText("书香园区"
                + AppUtility.getVersionName(getActivity()
                .getApplicationContext()));
        // Row visibility depends only on config, so it is set before the login branch and does not
        // wait for the user.
        initMenu();
        if (AppUtility.user == null && AppUtility.checkMyAccount()) {
            tryLogin(R.id.btn_login);

        } else {
            initUI();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking; onPause ends it with the same page name, and the two names must
        // match.
        MobclickAgent.onPageStart("PersonalCenterFragment");
        if (goLogin) {// 从登录界面返回
            initUI();
            goLogin = false;
        } else {
            requestSpecialCounts();
        }
    }

    /**
     * Each menu row is shown or set to GONE, which frees its space, according to a named switch
     * from AppUtility.getMetadataConfig(). The four sale-book rows follow the
     * FeatureOptionUtils.SALE_BOOK flag instead. Because each branch sets visibility both ways,
     * calling this again after the config changes updates every row. Hidden rows keep their click
     * listeners but cannot receive taps while GONE.
     */
    private void initMenu() {
        //我的钱包
        if (AppUtility.getMetadataConfig().isMenuOpen("eWallet")) {
            btnMyWallet.setVisibility(View.VISIBLE);
        } else {
            btnMyWallet.setVisibility(View.GONE);
        }
        //当期欠款
        if (AppUtility.getMetadataConfig().isMenuOpen("arrearage")) {
            btnCurretnBalance.setVisibility(View.VISIBLE);
        } else {
            btnCurretnBalance.setVisibility(View.GONE);
        }
        //预缴藏书
        if (AppUtility.getMetadataConfig().isMenuOpen("enablePersonalBorrow")) {
            btnPrepayDeposit.setVisibility(View.VISIBLE);
        } else {
            btnPrepayDeposit.setVisibility(View.GONE);
        }
        //收藏
        if (AppUtility.getMetadataConfig().isMenuOpen("favorites")) {
            btnMyFav.setVisibility(View.VISIBLE);
        } else {
            btnMyFav.setVisibility(View.GONE);
        }
        //消息
        if (AppUtility.getMetadataConfig().isMenuOpen("messages")) {
            btnMsg.setVisibility(View.VISIBLE);
        } else {
            btnMsg.setVisibility(View.GONE);
        }
        //选书地址
        if (AppUtility.getMetadataConfig().isMenuOpen("pickAddress")) {
            btnFetchBookLocation.setVisibility(View.VISIBLE);
        } else {
            btnFetchBookLocation.setVisibility(View.GONE);
        }

        //当前借阅
        if (AppUtility.getMetadataConfig().isMenuOpen("currentborrow")) {
            btnCurretnBorrow.setVisibility(View.VISIBLE);
        } else {
            btnCurretnBorrow.setVisibility(View.GONE);
        }
        //我的订单/当前包裹
        if (AppUtility.getMetadataConfig().isMenuOpen("currentPackage")) {
            btnOrder.setVisibility(View.VISIBLE);
        } else {
            btnOrder.setVisibility(View.GONE);
        }
        //预付图书
        if (AppUtility.getMetadataConfig().isMenuOpen("pay4u")) {
            btnPrePayBook.setVisibility(View.VISIBLE);
        } else {
            btnPrePayBook.setVisibility(View.GONE);
        }
        //自助还书
        if (AppUtility.getMetadataConfig().isMenuOpen("selfreturn")) {
            btnReturnBook.setVisibility(View.VISIBLE);
        } else {
            btnReturnBook.setVisibility(View.GONE);
        }
        //自助借书
        if (AppUtility.getMetadataConfig().isMenuOpen("selftake")) {
            btnBorrowBook.setVisibility(View.VISIBLE);
        } else {
            btnBorrowBook.setVisibility(View.GONE);
        }
        //秀出藏书,即扫码借书
        if (AppUtility.getMetadataConfig().isMenuOpen("showbook")) {
            btnShowBook.setVisibility(View.VISIBLE);
        } else {
            btnShowBook.setVisibility(View.GONE);
        }
        //送书到家
        if (AppUtility.getMetadataConfig().isMenuOpen("sendBookToHomeOrder")) {
            btnSendBook.setVisibility(View.VISIBLE);
        } else {
            btnSendBook.setVisibility(View.GONE);
        }
        //个人资料
        if (AppUtility.getMetadataConfig().isMenuOpen("myinfo")) {
            btnMyInfo.setVisibility(View.VISIBLE);
        } else {
            btnMyInfo.setVisibility(View.GONE);
        }
        //修改密码
        if (AppUtility.getMetadataConfig().isMenuOpen("changePwd")) {
            btnChangePassword.setVisibility(View.VISIBLE);
        } else {
            btnChangePassword.setVisibility(View.GONE);
        }
        //修改手机
        if (AppUtility.getMetadataConfig().isMenuOpen("changemobile")) {
            btnChangeMobile.setVisibility(View.VISIBLE);
        } else {
            btnChangeMobile.setVisibility(View.GONE);
        }
        //意见反馈
        if (AppUtility.getMetadataConfig().isMenuOpen("feedback")) {
            btnFeedback.setVisibility(View.VISIBLE);
        } else {
            btnFeedback.setVisibility(View.GONE);
        }
        //常见问题
        if (AppUtility.getMetadataConfig().isMenuOpen("commonProblem")) {
            btnCommonProblem.setVisibility(View.VISIBLE);
        } else {
            btnCommonProblem.setVisibility(View.GONE);
        }
        //清除缓存
        if (AppUtility.getMetadataConfig().isMenuOpen("clearCache")) {
            btnSwipeCache.setVisibility(View.VISIBLE);
        } else {
            btnSwipeCache.setVisibility(View.GONE);
        }
        //卖书
        if(FeatureOptionUtils.SALE_BOOK){
            btnSaleBookOrderManage.setVisibility(View.VISIBLE);
            btnSaleBookOrderManageBuyer.setVisibility(View.VISIBLE);
            btnGoodManage.setVisibility(View.VISIBLE);
            btnAddGoodManage.setVisibility(View.VISIBLE);
        }else{
            btnSaleBookOrderManage.setVisibility(View.GONE);
            btnSaleBookOrderManageBuyer.setVisibility(View.GONE);
            btnGoodManage.setVisibility(View.GONE);
            btnAddGoodManage.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the signed-in or signed-out state from AppUtility.user. Concatenating each value with
     * "" turns it into a String, so setText receives text whatever the getter's type. The avatar
     * URL is the metadata base URL with the user's image path filled into the trailing %s; for
     * example, base B and path p give Bp.
     */
    private void initUI() {
        if (AppUtility.user != null) {
            textCardNo.setText(AppUtility.user.getCardNumber());
            username.setText(AppUtility.user.getUserDisplay());

            // The current-borrow text is always emptied here and is never filled by this class.
            textCurrentBorrow.setText("");
            textfetchBookLocation.setText(""+AppUtility.user.getUserAppartment());
            textMsgNubmer.setText(""+AppUtility.user.getNotiCount());
            textFavNumber.setText(""+AppUtility.user.getEnshrineCount());
            textMyFanNumber.setText(""+AppUtility.user.getFansCount());
            textMyFocusNumber.setText(""+AppUtility.user.getFocusCount());

            sImage = AppUtility.user.getUserSrc();
            String imgUrl = String.format(
                    AppUtility.getMetadataConfig().getBaseImageUrl() + "%s",
                    sImage);
            ImageLoader.getInstance().displayImage(imgUrl, imageHead,
                    ImageLoadUtils.getOptions());
            // In the signed-in state, logout and the study-info row appear and login is hidden;
            // the signed-out branch below swaps them back.
            btnLogout.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            btnMyStudyInfo.setVisibility(View.VISIBLE);
            viewDivideLine.setVisibility(View.VISIBLE);
        } else {
            // Signed out: only button and row visibility changes here, while refreshUI is the
            // place that resets the texts after a logout.
            btnLogout.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            btnMyStudyInfo.setVisibility(View.GONE);
            viewDivideLine.setVisibility(View.GONE);
        }

    }

    @Override
    public void setListener() {
        btnMyFav.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        btnFetchBookLocation.setOnClickListener(this);
        btnCurretnBorrow.setOnClickListener(this);
        btnOrder.setOnClickListener(this);

        // 托付式借阅
        btnPrePayBook.setOnClickListener(this);
        // 选择借阅
        btnBorrowBook.setOnClickListener(this);
        btnReturnBook.setOnClickListener(this);
        btnShowBook.setOnClickListener(this);
        btnSendBook.setOnClickListener(this);
        btnMyInfo.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        btnChangeMobile.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnPrepayDeposit.setOnClickListener(this);
        btnMyWallet.setOnClickListener(this);
        btnMyFocus.setOnClickListener(this);
        btnMyFan.setOnClickListener(this);
        btnMyStudyInfo.setOnClickListener(this);
        btnCommonProblem.setOnClickListener(this);
        btnSwipeCache.setOnClickListener(this);
        btnSaleBookOrderManage.setOnClickListener(this);
        btnSaleBookOrderManageBuyer.setOnClickListener(this);
        btnGoodManage.setOnClickListener(this);
        btnAddGoodManage.setOnClickListener(this);
        btnCurretnBalance.setOnClickListener(this);

    }

    @Override
    public void onApiReturn(int handle, int success, String string) {
        super.onApiReturn(handle, success, string);
        // 登出
        if (handle == 100) {
            // refreshUI clears the texts and calls performLogout before the success toast appears.
            refreshUI();
            StringUtils.showMsg(getActivity(), "登出成功");
        }
        // 登录
        if (handle == 101) {
            // Both 1 and 104 count as a successful login. 101 shows the server's message and opens
            // the login screen. Any other code does nothing and leaves loginCode unchanged.
            if (success == 1 || success == 104) {
                // Replays the action whose tap started the login. Ids with no case here fall to
                // default, which only redraws the profile: btn_login, the balance, borrow-book,
                // study-info and sale-book rows. For those, the user has to tap again.
                switch (loginCode) {
                    case R.id.btn_return_book:
                        Intent preReturnIntent = new Intent(getActivity(),
                                PreReturnBookActivity.class);
                        startActivity(preReturnIntent);
                        break;
                    case R.id.btn_my_fan: {
                        Intent MyFanIntent = new Intent(getActivity(), MyFanActivity.class);
                        startActivity(MyFanIntent);
                        break;
                    }
                    case R.id.btn_my_focus: {
                        Intent MyFocusIntent = new Intent(getActivity(),
                                MyFocusActivity.class);
                        startActivity(MyFocusIntent);
                        break;
                    }
                    case R.id.btn_my_fav:
                        Intent favIntent = new Intent(getActivity(),
                                MyFavActivity.class);
                        startActivity(favIntent);
                        break;
                    case R.id.btn_msg:
                        Intent msgIntent = new Intent(getActivity(),
                                MyMessageActivity.class);
                        startActivity(msgIntent);
                        break;
                    case R.id.btn_current_borrow:
                        Intent currentBorrowIntent = new Intent(getActivity(),
                                BorrowActivity.class);
                        currentBorrowIntent.putExtra("type", "currentBorrow");
                        startActivity(currentBorrowIntent);
                        break;
                    case R.id.btn_fetch_book_location:
                        Intent pickIntent = new Intent(getActivity(),
                                MyPickBookAddressActivity.class);
                        // Started from the fragment rather than the activity, so the result comes
                        // back to this fragment's onActivityResult under PICKUP_ADDRESS_CODE.
                        startActivityForResult(pickIntent, PICKUP_ADDRESS_CODE);
                        break;
                    case R.id.btn_my_order:
                        Intent myOrderIntent = new Intent(getActivity(),
                                PackageActivity.class);
                        startActivity(myOrderIntent);
                        break;
                    case R.id.btn_prepay_deposit:
                        Intent prepayDepositIntent = new Intent(getActivity(),
                                PrepayDepositActivity.class);
                        startActivity(prepayDepositIntent);
                        break;
                    case R.id.btn_my_wallet:
                        Intent MyWalletIntent = new Intent(getActivity(),
                                MyWalletActivity.class);
                        startActivity(MyWalletIntent);
                        break;
                    case R.id.btn_show_book:
                        // Goes through showBook, which may switch to the study fragment instead of
                        // opening the scanner.
                        showBook();
                        break;
                    case R.id.btn_send_book_to_home:
                        Intent sendBookIntent = new Intent(getActivity(),
                                SendBookHomeOrderActivity.class);
                        startActivity(sendBookIntent);
                        break;
                    case R.id.btn_pre_pay_book://托付式借阅
                        // Same "ST" library-code check as in onClick, so a replayed tap is
                        // filtered the same way as a direct one.
                        if (AppUtility.user!=null && AppUtility.user.getLibcodes()!=null && AppUtility.user.getLibcodes().contains("ST")) {
                            Intent prePayIntent = new Intent(getActivity(),
                                    PrePayBookMainActivity.class);
                            startActivity(prePayIntent);

                        }
                        break;
                    case R.id.btn_my_personal_info:
                        Intent infoIntnet = new Intent(getActivity(),
                                MyInfoActivity.class);
                        startActivity(infoIntnet);
                        break;
                    case R.id.btn_change_password:
                        Intent pwdIntent = new Intent(getActivity(),
                                ChangePasswrodActivity.class);
                        startActivity(pwdIntent);
                        break;
                    case R.id.btn_change_mobile:
                        Intent phoneIntent = new Intent(getActivity(),
                                ChangePhoneActivity.class);
                        startActivity(phoneIntent);
                        break;
                    case R.id.btn_history_borrow:
                        Intent historyBorrowIntent = new Intent(getActivity(),
                                BorrowActivity.class);
                        historyBorrowIntent.putExtra("type", "historyBorrow");
                        startActivity(historyBorrowIntent);
                        break;
                    default:
                        // Also reached for loginCode R.id.btn_login, the value set by initData's
                        // silent login and by the login button.
                        initUI();
                        break;
                }
            } else if (success == 101) {
                // The reply's string is shown as the reason before the login screen opens.
                Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                doLogin();
            }
        }
        // Wallet reply: on success, status "1" shows a toast and any other status opens the
        // deposit screen.
        if (handle == 196) {

            // 电子零钱明细

            if (success == 1) {
                status = AppUtility.getWalletInfo().getStatus();
                if ("1".equals(status)) {

                    Toast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.person_borrow_done), Toast.LENGTH_SHORT).show();

                } else {
                    Intent prepayDepositIntent = new Intent(getActivity(),
                            PrepayDepositActivity.class);
                    startActivity(prepayDepositIntent);
                }
            }

        }
        // On success, redraws texts, avatar and buttons from AppUtility.user the same way as
        // initUI's signed-in branch. It also sets the launcher badge number.
        if (handle == 197) {
            if (success == 1) {
                textCardNo.setText(AppUtility.user.getCardNumber());
                username.setText(AppUtility.user.getUserDisplay());
                textMsgNubmer.setText(""+AppUtility.user.getNotiCount());
                textFavNumber.setText(""+AppUtility.user.getEnshrineCount());
                textMyFanNumber.setText(""+AppUtility.user.getFansCount());
                textMyFocusNumber.setText(""+AppUtility.user.getFocusCount());
                sImage = AppUtility.user.getUserSrc();
                String imgUrl = String.format(
                        AppUtility.getMetadataConfig().getBaseImageUrl() + "%s",
                        sImage);
                ImageLoader.getInstance().displayImage(imgUrl, imageHead,
                        ImageLoadUtils.getOptions());
                btnLogout.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.GONE);
                btnMyStudyInfo.setVisibility(View.VISIBLE);
                viewDivideLine.setVisibility(View.VISIBLE);
                textfetchBookLocation.setText("" + AppUtility.user.getUserAppartment());
                // The badge number equals the notification count shown in the message row just
                // above.
                BadgeUtil.setBadgeCount(
                        getActivity().getApplicationContext(),
                        AppUtility.user.getNotiCount());
            }
        }

    }

    /**
     * When StringUtils.isEmpty reports the study library id from AppUtility.getMyStudyMo() as
     * empty, the host's container is replaced with a new MyStudyFragment using a fade. Otherwise
     * the scanner opens with request code 5 from the host activity. commitAllowingStateLoss lets
     * the swap go through even after the host has saved its state, which can happen because this
     * runs from an API reply; the cost is that the swap may not survive a state restore.
     */
    public void showBook() {
        if (StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())) {
            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            MyStudyFragment myStudyFragment = new MyStudyFragment();
            // R.id.container must exist in the host activity's layout; replace removes whatever
            // fragments are currently in that container.
            fragmentTransaction.replace(R.id.container, myStudyFragment);
            fragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // 启动相机
            Intent scanIntent = new Intent(getActivity(),MyStudyScanActivity.class);
            getActivity().startActivityForResult(scanIntent, 5);
        }
    }

    /**
     * Resets the screen to its signed-out look: names and address are emptied, the count fields
     * show "0", performLogout from the superclass runs, and then the buttons and study row are
     * swapped. It is called only from the logout reply.
     */
    private void refreshUI() {
        username.setText("");
        textCardNo.setText("");
        textCurrentBorrow.setText("");
        textFavNumber.setText("");
        textfetchBookLocation.setText("");
        textMsgNubmer.setText("0");
        textFavNumber.setText("0");
        textMyFanNumber.setText("0");
        textMyFocusNumber.setText("0");
        performLogout();
        btnMyStudyInfo.setVisibility(View.GONE);
        viewDivideLine.setVisibility(View.GONE);
        btnLogout.setVisibility(View.GONE);
        btnLogin.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICKUP_ADDRESS_CODE) {
            LogUtil.e("onActivityResult", "===================");
            if (getActivity() != null) {
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.e("onActivityResult", "===================" + AppUtility.user.getUserAppartment());
                    textfetchBookLocation.setText("" + AppUtility.user.getUserAppartment());

                }
            }

        }
    }



    /**
     * Asks for the user's counts by user id and does nothing without a user. Any exception is
     * printed, so the screen simply keeps its current numbers.
     */
    private void requestSpecialCounts() {
        if (AppUtility.user != null) {
            try {
                apihelper.queryPersonalSpecialCounts(AppUtility.user.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalCenterFragment");
    }

}
