/*
 * Hosts the app's bottom tab bar and swaps one fragment at a time into the container. At start-up
 * it also refreshes the dictionary, registers the payment SDK, sets up the database, checks the
 * server version, starts push and tries an automatic login. Each tab has a boolean flag, and
 * doSwitchFragment only builds and commits a fresh fragment while that tab's flag is false, so
 * callers clear the other flags before switching. Tab codes double as request codes: tryLogin
 * stores the wanted tab in loginCode, and that tab opens either from onApiReturn after a
 * saved-account login or from onActivityResult after LoginActivity returns. onActivityResult also
 * routes many other request codes to child fragments or follow-up screens.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.mylib.view.MenuButton;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyFragment;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyScanActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.PersonalCenterFragment;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.areadb.DBManager;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.BorrowFragment;
import com.renlavan.sdll.mylib.fragment.FindFragment;
import com.renlavan.sdll.mylib.fragment.HomeFragment;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.renlavan.sdll.mylib.upgrade.UpdateApplication;
import com.renlavan.sdll.mylib.upgrade.UpdateManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends MyActivity implements View.OnClickListener {
    /** 首页 **/
    public static final int HOME_TAB = 10;

    /** 我的分馆 **/
    public static final int MY_STUDY_TAB = 20;

    /** 发现 **/
    public static final int DISCOVERY_TAB = 30;

    /** 个人中心 **/
    public static final int PERSONAL_TAB = 40;

    /** 我要借书 **/
    public static final int BORROW_TAB = 50;

    /** 滑动界面 **/
    public static final int SLIDER = 1000;

    /**
     * The borrow tab is a plain layout with an image, not a MenuButton, so its selected state is
     * set through imageMenuBorrow.setImageResource rather than setImgResource.
     */
    private LinearLayout btnMenuBorrow;
    private ImageView imageMenuBorrow;

    /** 首页 **/
    private MenuButton btnMenuHome;

    /** 我的分馆 **/
    private MenuButton btnMenuMyStudy;

    /** 发现 **/
    private MenuButton btnMenuDiscovery;

    /** 个人中心 **/
    private MenuButton btnMenuPersonal;

    private ProgressBar progress;

    /** 是否是分馆tab 界面 **/
    private boolean isMyStudy = false;

    /** 是否是首页tab 界面 **/
    private boolean isHome = false;

    /** 个人中心是否被选中 **/
    private boolean isPersonalCenter = false;

    /**
     * Same role as the flags above, for the discovery and borrow tabs: true means that tab's
     * fragment was the last one committed, and doSwitchFragment skips that tab while its flag
     * stays true.
     */
    private boolean isDiscovery = false;
    private boolean isBorrow = false;

    /** 主界面 **/
    private HomeFragment homeFragment;
    /**
     * Each reference is replaced by a new instance on every real switch to its tab and kept
     * afterwards. This lets onActivityResult forward results to the last one created even while
     * another tab is showing.
     */
    private MyStudyFragment myStudyFragment;
    private PersonalCenterFragment personalCenterFragment;
    private FindFragment findFragment;
    private BorrowFragment borrowFragment;

    /**
     * Created in initData and used for the login, dictionary and network-error calls; its results
     * come back through onApiReturn.
     */
    private ApiHelper apihelper = null;
    private int postAction = 0;// 提交什么操作

    private int CurretnType = -1;

    /** version Josnobject **/
    private JSONObject serVersionJson;

    /** 登录成功后跳转到指定页面 **/
    private int loginCode;

    /**
     * Created and registered in initData, unregistered in onDestroy.
     */
    private MessageReceiver mMessageReceiver;

    /**
     * Must run before initData, which uses btnMenuHome and the other views found here.
     */
    public void findView() {
        btnMenuHome = (MenuButton) findViewById(R.id.btn_menu_home);
        btnMenuMyStudy = (MenuButton) findViewById(R.id.btn_menu_my_study);
        btnMenuDiscovery = (MenuButton) findViewById(R.id.btn_menu_discovery);
        btnMenuPersonal = (MenuButton) findViewById(R.id.btn_menu_personal);
        btnMenuBorrow = (LinearLayout) findViewById(R.id.btn_menu_borrow);
        imageMenuBorrow = (ImageView) findViewById(R.id.image_menu_borrow);
    }

    public void initData() {
        // ApiHelper gets this activity as its listener, so login and other API results arrive in
        // onApiReturn.
        apihelper = new ApiHelper(this, this, progress);
        // Fragment
        doSwitchFragment(HOME_TAB);
        // Reset all icons first, then mark home as selected. doSwitchFragment(HOME_TAB) above has
        // already set isHome.
        initMenuButton();
        btnMenuHome.setImgResource(R.drawable.menu_main_select);
        // 更新字典
        try {
            // A JSON error while building this request is only printed, and start-up carries on.
            apihelper.updateMetaDataConfigInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /** 微信支付 */
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 初始化数据库
        DBManager dbManager = new DBManager(MainActivity.this);
        // The database is opened and then closed straight away through the static closeDatabase,
        // so no handle stays open here.
        dbManager.openDatabase();
        DBManager.closeDatabase();

        // 检查版本
        checkVersin();

        //初始化极光推送信息
        initJPush();
        // onDestroy unregisters this receiver, so the call must have run before the activity is
        // destroyed.
        registerMessageReceiver();
        // 尝试登录
        if (AppUtility.user == null && AppUtility.checkMyAccount()) {
            // Auto-login only runs when no user is loaded yet and a saved account exists. With
            // HOME_TAB as loginCode, a successful login leaves the screen on the home tab.
            tryLogin(HOME_TAB);
        }
    }

    /**
     * Resets all four MenuButtons and the borrow image to their normal icons and labels. Callers
     * then mark the one selected icon.
     */
    private void initMenuButton() {
        btnMenuHome.initBtn(R.drawable.menu_main_normal, R.string.home);
        btnMenuMyStudy.initBtn(R.drawable.menu_my_study_normal, R.string.my_study);
        btnMenuDiscovery.initBtn(R.drawable.menu_find_normal, R.string.discovery);
        btnMenuPersonal.initBtn(R.drawable.menu_personal_normal, R.string.personal);
        imageMenuBorrow.setImageResource(R.drawable.menu_borrow_normal);
    }

    /**
     * All five tab buttons share onClick.
     */
    public void setListener() {
        btnMenuHome.setOnClickListener(this);
        btnMenuMyStudy.setOnClickListener(this);
        btnMenuDiscovery.setOnClickListener(this);
        btnMenuPersonal.setOnClickListener(this);
        btnMenuBorrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch clears the other tabs' flags, so a later click on any of them builds a fresh
        // fragment. It leaves its own flag alone, so a second click on the tab already showing
        // changes only the icons.
        switch (v.getId()) {
            case R.id.btn_menu_home:
                initMenuButton();
                this.isMyStudy = false;
                this.isPersonalCenter = false;
                this.isDiscovery = false;
                this.isBorrow = false;
                btnMenuHome.setImgResource(R.drawable.menu_main_select);
                doSwitchFragment(HOME_TAB);
                break;
            case R.id.btn_menu_my_study:
                this.isPersonalCenter = false;
                this.isDiscovery = false;
                this.isBorrow = false;
                this.isHome = false;
                initMenuButton();
                btnMenuMyStudy.setImgResource(R.drawable.menu_my_study_select);
                // The study tab needs a logged-in user. Otherwise tryLogin stores MY_STUDY_TAB,
                // and the tab opens after login succeeds, from onApiReturn or onActivityResult.
                // The icon is marked selected either way.
                if (AppUtility.user != null) {
                    doSwitchFragment(MY_STUDY_TAB);
                } else {
                    tryLogin(MY_STUDY_TAB);
                }
                break;
            case R.id.btn_menu_borrow:
                this.isMyStudy = false;
                this.isPersonalCenter = false;
                this.isDiscovery = false;
                this.isHome = false;
                initMenuButton();
                imageMenuBorrow.setImageResource(R.drawable.menu_borrow_select);
                doSwitchFragment(BORROW_TAB);
                break;
            case R.id.btn_menu_discovery:
                this.isMyStudy = false;
                this.isPersonalCenter = false;
                this.isBorrow = false;
                this.isHome = false;
                initMenuButton();
                btnMenuDiscovery.setImgResource(R.drawable.menu_find_select);
                doSwitchFragment(DISCOVERY_TAB);
                break;
            case R.id.btn_menu_personal:
                this.isMyStudy = false;
                this.isDiscovery = false;
                this.isBorrow = false;
                this.isHome = false;
                initMenuButton();
                btnMenuPersonal.setImgResource(R.drawable.menu_personal_select);
                doSwitchFragment(PERSONAL_TAB);
                break;
        }
    }

    /** Marks the study icon alone as selected and switches to the study tab. */
    private void showMyStudyTab() {
        // isMyStudy is left as it is, so if the study tab is already showing, no new fragment is
        // made.
        this.isPersonalCenter = false;
        this.isDiscovery = false;
        this.isBorrow = false;
        this.isHome = false;
        initMenuButton();
        btnMenuMyStudy.setImgResource(R.drawable.menu_my_study_select);
        doSwitchFragment(MY_STUDY_TAB);
    }

    /** 跳转到主页 **/
    public void goHome() {
        // Switches only when isHome is false. The other tabs' flags are cleared.
        this.isMyStudy = false;
        this.isPersonalCenter = false;
        this.isDiscovery = false;
        this.isBorrow = false;
        initMenuButton();
        btnMenuHome.setImgResource(R.drawable.menu_main_select);
        doSwitchFragment(HOME_TAB);

    }

    /**
     * Replaces the container content with a new fragment for the given tab code, but only while
     * that tab's flag is false; it then sets the flag. For example, with isHome true,
     * doSwitchFragment(HOME_TAB) commits nothing. Codes other than the five tab constants commit
     * nothing.
     */
    public void doSwitchFragment(int code) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (code) {
            case HOME_TAB:
                if (isHome == false) {
                    isHome = true;
                    homeFragment = new HomeFragment();
                    fragmentTransaction.replace(R.id.container, homeFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state has been saved, for example when called from onActivityResult. The
                    // change may then be lost if the state is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case MY_STUDY_TAB:
                if (isMyStudy == false) {
                    isMyStudy = true;
                    myStudyFragment = new MyStudyFragment();
                    fragmentTransaction.replace(R.id.container, myStudyFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case DISCOVERY_TAB:
                if (isDiscovery == false) {
                    isDiscovery = true;
                    findFragment = new FindFragment();
                    fragmentTransaction.replace(R.id.container, findFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case PERSONAL_TAB:
                if (isPersonalCenter == false) {
                    isPersonalCenter = true;
                    personalCenterFragment = new PersonalCenterFragment();
                    fragmentTransaction.replace(R.id.container, personalCenterFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case BORROW_TAB:
                if (isBorrow == false) {
                    isBorrow = true;
                    borrowFragment = new BorrowFragment();
                    Log.e("BORROW_TAB", "=====================BORROW_TAB");
                    fragmentTransaction.replace(R.id.container, borrowFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    /** 开始登录 **/
    private void tryLogin(int code) {
        // Stored so that both login paths know which tab to open afterwards.
        loginCode = code;
        if (AppUtility.checkMyAccount()) {
            try {
                // Logs in with the saved account. The outcome arrives later in onApiReturn with
                // handle 101.
                apihelper.startLoginApi(AppUtility.getAccountName(), AppUtility.getAccountPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            doLogin();
        }
    }

    /** 跳转到登录界面登录 **/
    private void doLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The tab code is both the loginType extra and the request code, so onActivityResult gets
        // it back as requestCode, for example 40 for the personal tab.
        intent.putExtra("loginType", loginCode);
        startActivityForResult(intent, loginCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a LoginActivity closed without
        // logging in.
        if (resultCode != RESULT_OK) { return; }
        if (PERSONAL_TAB == requestCode) {// 个人中心
            doSwitchFragment(PERSONAL_TAB);
        } else if (1 == requestCode) {
            LogUtil.e("onActivityResult", "==================" + requestCode + "====resultCode:" + resultCode);
            // homeFragment is first set by doSwitchFragment(HOME_TAB) in initData, so this
            // normally forwards to the latest home fragment. The fallback opens the pre-pay screen
            // only for a user whose libcodes contain "ST".
            if (homeFragment != null) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                if (AppUtility.user != null && AppUtility.user.getLibcodes() != null && AppUtility.user.getLibcodes().contains("ST")) {
                    Intent prePayIntent = new Intent(this, PrePayBookMainActivity.class);
                    startActivity(prePayIntent);
                }
            }
        } else if (2 == requestCode) {
            // Request codes 2, 3 and 4 each just open one follow-up screen.
            Intent returnBookIntent = new Intent(this, PreReturnBookActivity.class);
            startActivity(returnBookIntent);
        } else if (3 == requestCode) {
            Intent currentBorrowIntent = new Intent(this, BorrowActivity.class);
            startActivity(currentBorrowIntent);
        } else if (4 == requestCode) {
            Intent myOrderIntent=new Intent(this, PackageActivity.class);
            startActivity(myOrderIntent);
        } else if (MY_STUDY_TAB == requestCode) {// 我的分馆
            doSwitchFragment(MY_STUDY_TAB);
        } else if ((6 == requestCode) || (12 == requestCode)
                || (13 == requestCode) || (15 == requestCode)) {
            // Study-tab results mark the study icon and clear the other flags, but leave isMyStudy
            // unchanged and make no fragment switch; the result goes to the existing study
            // fragment. With no study fragment yet, nothing happens.
            if (myStudyFragment != null) {
                this.isPersonalCenter = false;
                this.isDiscovery = false;
                this.isBorrow = false;
                this.isHome = false;
                initMenuButton();
                btnMenuMyStudy.setImgResource(R.drawable.menu_my_study_select);
                // 调转到 我的分馆Frgament
                myStudyFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if ((17 == requestCode) || (35 == requestCode)) {
            // Results for 17 and 35 go to the discovery fragment if one has been created.
            if (findFragment != null) {
                findFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (DISCOVERY_TAB == requestCode) {// 发现
            doSwitchFragment(DISCOVERY_TAB);
        } else if (5 == requestCode) {// 进入书房后，跳到我的分馆
            // Also reached through request 19 below, whose scan screen is started with request
            // code 5.
            showMyStudyTab();

        } else if (19 == requestCode) {// 我的借阅，跳到我的分馆
            // With no library id in the saved study info, the study tab opens at once. Otherwise
            // the scan screen opens first; its OK result comes back here as request 5, which then
            // opens the study tab.
            if (StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())) {
                showMyStudyTab();
            } else {
                Intent scanIntent = new Intent(this, MyStudyScanActivity.class);
                startActivityForResult(scanIntent, 5);
            }
        } else if (28 == requestCode) {
            // Clearing the flag forces a new personal-centre fragment even when that tab is
            // already showing.
            this.isPersonalCenter = false;
            doSwitchFragment(PERSONAL_TAB);
        } else if(124 == requestCode){
            borrowFragment.onActivityResult(requestCode,resultCode,data);
        }else if(125 == requestCode){
            homeFragment.onActivityResult(requestCode,resultCode,data);
        }else if(36 == requestCode){
            // With no home fragment, a logged-in user goes straight to the periodical screen with
            // request code 37, which matches none of the branches here.
            if (homeFragment != null) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                if(AppUtility.user != null) {
                    Intent periodicalIntent = new Intent(this, PeriodicalActivity.class);
                    startActivityForResult(periodicalIntent,37);
                }
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Layout first, then location, views, data and listeners. initData and setListener both
        // need the views that findView looks up.
        setContentView(getContainerView());
        // 初始化位置
        MainApplication.getInstance();
        // getInstance is called before the static mLocationClient is read and passed on.
        setLocationOption(MainApplication.mLocationClient);
        findView();
        initData();
        setListener();
        
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_new_main;
    }

    /**
     * 自动更新
     */
    public void checkVersin() {
        // The local version code is stored before the server request is sent, so the update check
        // in the callback has both values.
        UpdateApplication.localVersion = AppUtility.getVersionCode(getApplicationContext());
        AppUtility.initAppVersion(getApplicationContext());
        try {
            getSerVersion();
        } catch (JSONException e) {
            // Only building the JSON body can throw here; the network result arrives later in
            // getSerVersionCallback.
            UpdateApplication.serverVersion = 0;

        }
    }

    public void getSerVersion() throws JSONException {
        // The site URL comes from preferences, with a built-in default, and the API path is
        // appended to it.
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/appInfo/appVersion", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        // weakHandler calls getSerVersionCallback by name through reflection, so renaming that
        // method breaks the callback. The handler is held by a weak reference, so the request does
        // not keep the activity alive.
        cb.url(url).type(JSONObject.class).weakHandler(this, "getSerVersionCallback");

        // Kept in a field so the callback can pass the same request body to handleNetWorkError.
        serVersionJson = new JSONObject();
        serVersionJson.putOpt("libcode", "SDLL");
        serVersionJson.putOpt("appsystem", "android");

        LogUtil.e("getAppVersion", serVersionJson.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(serVersionJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 1 = POST
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", entity);
        // Sent asynchronously with the JSON text as the raw request body, through AQuery's
        // "%entity" param; the reply goes to getSerVersionCallback.
        aq.ajax(cb);

    }

    public void getSerVersionCallback(String url, JSONObject json, AjaxStatus status) {
        // Network errors are reported with the saved request body before it is cleared. This runs
        // even when json is null.
        apihelper.handleNetWorkError(url, serVersionJson, status, "POST");
        serVersionJson = null;

        if (json != null) {
            LogUtil.e("getAppVersionCallback", json.toString());
            int result = json.optInt("result");
            int error_code = json.optInt("error_code");
            String error_msg = json.optString("error_msg");
            if (result == 1) {
                String message = json.optString("message");
            }

            try {
                // serVersionCode and downurl are required. If either is missing, getString throws,
                // serverVersion is reset to 0 and the update check is skipped. updateForce and
                // updateLog fall back to empty strings. Example: "serVersionCode":"12" gives
                // serverVersion 12.
                UpdateApplication.serverVersion = Integer.valueOf((json.getString("serVersionCode")));
                UpdateApplication.dwonloadUrl = json.getString("downurl");
                UpdateApplication.updateForce = json.optString("updateForce");
                UpdateApplication.updateLog = json.optString("updateLog");

                // All UpdateApplication fields are set before the manager is created, so
                // checkUpdate sees this reply's values.
                UpdateManager manager = new UpdateManager(MainActivity.this);

                // 检查软件更新
                manager.checkUpdate();
            } catch (JSONException e) {
                UpdateApplication.serverVersion = 0;
            }
        }
    }

    @Override
    public void onApiReturn(int handle, int success, String message) {
        // Handle 101 is the login call. For success 1 or 104, the tab saved in loginCode opens;
        // HOME_TAB or any other code leaves the current tab. Result 101 shows the server message
        // and falls back to LoginActivity with the same loginCode.
        if (handle == 101) {// 登录接口
            if (success == 1 || success == 104) {// 登录成功 或者 图书证未激活
                if (PERSONAL_TAB == loginCode) {
                    doSwitchFragment(PERSONAL_TAB);
                } else if (MY_STUDY_TAB == loginCode) {
                    doSwitchFragment(MY_STUDY_TAB);
                } else if (DISCOVERY_TAB == loginCode) {
                    doSwitchFragment(DISCOVERY_TAB);
                }
            }
            if (success == 101) {// 登录失败，跳转到 登录界面
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                doLogin();
            }
        } else {
            // Any handle other than 101 clears the saved auto-login flag and credentials.
            PrefUtility.put("login.auto", "0");
            PrefUtility.put("login.username", "");
            PrefUtility.put("login.password", "");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy. This relies on registerMessageReceiver having run in
        // initData.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /** 注册 广播 **/
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver ahead of lower-priority receivers for ordered
        // broadcasts of this action.
        filter.setPriority(1000);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }
    
    /** 初始化JPush  */
    public void initJPush(){
    	JPushInterface.init(getApplicationContext());
    }
    
    /** 停止推送 */
    public void stopJPush(){
    	JPushInterface.stopPush(getApplicationContext());
    }
    
    /** 恢复推送 */
    public void resumeJPush(){
    	JPushInterface.resumePush(getApplicationContext());
    }
    
    /** 获取 推送的 RegistrationID */
    public String getJPushRegistrationId(){
    	String rid = JPushInterface.getRegistrationID(getApplicationContext());
    	return rid;
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message and extras strings and builds display text from them. Extras are
            // appended only when not blank.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!StringUtils.isBlank(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

}
