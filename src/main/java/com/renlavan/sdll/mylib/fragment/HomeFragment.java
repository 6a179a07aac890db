/*
 * Drives a home screen: a banner pager fed by slider data, a nine-entry menu grid, and a notice
 * image controlled by a downloaded config. At startup the fragment uses the cached config or
 * requests it, then handleConfig either shows the notice or requests slides. A successful slider
 * reply in onApiReturn calls updateSlider, which fills the pager and starts a background timer
 * that advances pages through slideHandler. Menu entries that need an account go through doLogin,
 * which records loginCode so that either the API login reply or the login screen's result can open
 * the chosen screen. onPause and onResume together re-request the config after the app comes back
 * from the background.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtil;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.util.HandlerSliderUtil;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookTypeActivity;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.PackageActivity;
import com.renlavan.sdll.mylib.activity.PeriodicalActivity;
import com.renlavan.sdll.mylib.activity.RecommentActivity;
import com.renlavan.sdll.mylib.activity.SearchActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyFragment;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyScanActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.adapter.BannerAdapter;
import com.renlavan.sdll.mylib.adapter.HomeMenuAdapter;
import com.renlavan.sdll.mylib.data.SliderMo;
import com.renlavan.sdll.mylib.mo.HomeMenuMo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class HomeFragment extends SuperFrament implements BannerAdapter.SlideListener {
    private View rootView;
    private PullToRefreshScrollView pullScrollView;
    /**
     * Built by updateSlider with one slot per slide; ScrollTask uses its length as the page count,
     * and PagerListener indexes it by page position.
     */
    private ImageView[] images;  // slider indicator list
    private ApiHelper apiHelper;
    private ViewPager bannerViewPager;
    private BannerAdapter bannerAdapter;
    private ViewGroup indicatorViewGroup;
    private MyGridView gridMenu;
    private HomeMenuAdapter menuAdapter;

    private RelativeLayout layoutSlder;
    private ProgressBar progress;

    /**
     * Owned by updateSlider and onDestroy: each updateSlider run with more than one slide shuts
     * down any previous executor before creating a new one, so at most one ScrollTask timer is
     * scheduled from here.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private int slideSize = 0;
    /**
     * Shared between ScrollTask on the executor thread and PagerListener and slideHandler on the
     * UI side; it holds the page the timer moves to next.
     */
    private int currentPage = 0;

    /**
     * Index of the banner slide tapped before login, stored by login() and read back when request
     * code 125 returns.
     */
    private int clikPos = 0;
    /**
     * Doubles as the LoginActivity request code and as the selector in onApiReturn's method 101
     * branch, so the same value picks the destination on either login path.
     */
    private int loginCode;

    private ImageView ivNotice;
    private Dialog alertDialog;

    /**
     * A no-argument Handler runs handleMessage on the Looper of the thread that created the
     * fragment, which lets the executor thread in ScrollTask trigger a page change on that thread
     * instead of touching the ViewPager directly.
     */
    private Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that arrive while the fragment is not resumed are dropped, but ScrollTask has
            // already advanced currentPage, so the pager jumps to the latest value on the next
            // tick after resuming.
            if (isResumed())
                bannerViewPager.setCurrentItem(currentPage);
        }
    };

    /**
     * Cleared by the background check in onPause when the app has left the foreground; onResume
     * then re-requests the config once and sets it back.
     */
    private boolean isActive = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the layout is inflated once per
        // fragment instance, while onActivityCreated still rebinds views and rebuilds adapters
        // every time it runs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, container, false);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findView must bind every widget before initData and setListener use them.
        findView();
        initData();
        setListener();
    }

    @Override
    public void findView() {
        initActionBar(rootView);
        this.pullScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_home_scollview);
        bannerViewPager = (ViewPager) rootView.findViewById(R.id.home_banner_viewpager);
        indicatorViewGroup = (ViewGroup) rootView.findViewById(R.id.viewgroup_home);
        gridMenu = (MyGridView)rootView.findViewById(R.id.grid_menu);
        layoutSlder = (RelativeLayout) rootView.findViewById(R.id.layout_slide);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        ivNotice = (ImageView) rootView.findViewById(R.id.image_notice);
    }

    @Override
    public void initData() {
        btnBack.setVisibility(View.INVISIBLE);
        textTitle.setText(R.string.app_name);

        // With the mode disabled, the empty refresh callbacks registered in setListener are never
        // expected to fire.
        pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED); // pull-to-refresh disabled

        bannerAdapter = new BannerAdapter(getActivity(), this);
        bannerViewPager.setAdapter(bannerAdapter);
        apiHelper = new ApiHelper(this, getActivity(), progress);


        menuAdapter = new HomeMenuAdapter(getActivity());
        gridMenu.setAdapter(menuAdapter);
        // The list order is the contract with switchItem: position 0 is the first entry added and
        // position 8 the ninth, so reordering or inserting entries here needs the same change in
        // switchItem's cases.
        List<HomeMenuMo> menuList = new ArrayList<HomeMenuMo>();

        HomeMenuMo temp1 = new HomeMenuMo();
        // The id field carries a drawable resource, used as the menu icon.
        temp1.setId(R.drawable.recommend);
        temp1.setMenuName("推荐");

        HomeMenuMo temp2 = new HomeMenuMo();
        temp2.setId(R.drawable.icon_new_book);
        temp2.setMenuName("新书");

        HomeMenuMo temp3 = new HomeMenuMo();
        temp3.setId(R.drawable.icon_search);
        temp3.setMenuName("搜索");

        HomeMenuMo temp4 = new HomeMenuMo();
        temp4.setId(R.drawable.icon_select_pay);
        temp4.setMenuName("你选书我买单");

        HomeMenuMo temp5 = new HomeMenuMo();
        temp5.setId(R.drawable.icon_auto_back_book);
        temp5.setMenuName("自助还书");

        HomeMenuMo temp6 = new HomeMenuMo();
        temp6.setId(R.drawable.categroy_home);
        temp6.setMenuName("分类");

        HomeMenuMo temp7 = new HomeMenuMo();
        temp7.setId(R.drawable.icon_current_borrow);
        temp7.setMenuName("我的借阅");

        HomeMenuMo temp8 = new HomeMenuMo();
        temp8.setId(R.drawable.icon_my_order);
        temp8.setMenuName("我的包裹");

        HomeMenuMo temp9 = new HomeMenuMo();
        temp9.setId(R.drawable.icon_show_book);
        temp9.setMenuName("晒书");

        menuList.add(temp1);
        menuList.add(temp2);
        menuList.add(temp3);
        menuList.add(temp4);

        menuList.add(temp5);
        menuList.add(temp6);
        menuList.add(temp7);
        menuList.add(temp8);
        menuList.add(temp9);

        menuAdapter.setData(menuList);
        menuAdapter.notifyDataSetChanged();


        layoutSlder.setFocusable(true);
        layoutSlder.setFocusableInTouchMode(true);
        layoutSlder.requestFocus();

        // A config already held in AppUtility.configJson is reused without a network call; only
        // when it is null is a request sent, and handleConfig then runs from onApiReturn when
        // method 245 returns code 1.
        if (AppUtility.configJson == null)
            requestConfig();
        else {
            try {
                // The progress bar is hidden here because no request is pending on this path.
                progress.setVisibility(View.GONE);
                AppUtility.getConfigMo().parse(AppUtility.configJson);
                handleConfig();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Any exception from the slider query is swallowed, so on failure the banner keeps whatever it
     * showed before.
     */
    private void requestSlider() {
        try {
            apiHelper.querySlider(1);
        } catch (Exception e) {
        }
    }

    @Override
    public void setListener() {
        pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchItem(position);
            }
        });

        bannerViewPager.setOnPageChangeListener(new PagerListener());
    }

    /**
     * Positions match the menu list built in initData. Cases 3, 4, 6, 7 and 8 need a logged-in
     * user; without one they call doLogin with 1, 2, 3, 4 or 19, and those codes are what
     * onApiReturn and onActivityResult use to open the same screen after login.
     */
    private void switchItem(int position) {
        switch (position) {
            case 0:
                Intent recommendIntent = new Intent(getActivity(), RecommentActivity.class);
                recommendIntent.putExtra("type", "recommend");
                startActivity(recommendIntent);
                break;

            case 1:
                Intent newBookIntent = new Intent(getActivity(), RecommentActivity.class);
                newBookIntent.putExtra("type", "newBook");
                startActivity(newBookIntent);
                break;

            case 2:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("type", "Global");
                startActivity(searchIntent);
                break;

            case 3:
                if (AppUtility.user != null) {
                    openPrePay();
                } else {
                    doLogin(1);
                }
                break;
            case 4:
                if (AppUtility.user != null) {
                    Intent returnBookIntent = new Intent(getActivity(), PreReturnBookActivity.class);
                    startActivity(returnBookIntent);
                } else {
                    doLogin(2);
                }
                break;

            case 5:
                Intent typeIntent = new Intent(getActivity(), BookTypeActivity.class);
                startActivity(typeIntent);
                break;

            case 6:
                if (AppUtility.user != null) {
                    Intent currentBorrowIntent = new Intent(getActivity(), BorrowActivity.class);
                    startActivity(currentBorrowIntent);
                } else {
                    doLogin(3);
                }
                break;

            case 7:
                if (AppUtility.user != null) {
                    Intent myOrderIntent = new Intent(getActivity(), PackageActivity.class);
                    startActivity(myOrderIntent);
                } else {
                    doLogin(4);
                }
                break;

            case 8:
                if (AppUtility.user != null) {
                    Intent scanIntent = new Intent(getActivity(), MyStudyScanActivity.class);
                    // Started through the host activity, so the result with request code 5 is
                    // delivered to the activity's onActivityResult.
                    getActivity().startActivityForResult(scanIntent, 5);
                } else {
                    doLogin(19);
                }

                break;
        }
    }

    /**
     * Opens the study fragment in the activity container when the study object's libid is empty,
     * and the scan screen otherwise.
     */
    public void showBook() {
        if (StringUtils.isEmpty(AppUtility.getMyStudyMo().getLibid())) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            MyStudyFragment productFragment = new MyStudyFragment();
            fragmentTransaction.replace(R.id.container, productFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss lets the replacement go through even after the activity has
            // saved its state, at the cost of the transaction possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Intent scanIntent = new Intent(getActivity(), MyStudyScanActivity.class);
            getActivity().startActivityForResult(scanIntent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request codes 1 to 4 mirror the doLogin codes
        // from switchItem, and 125 comes from login() after a banner tap.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    openPrePay();
                    break;
                case 2:
                    Intent returnBookIntent = new Intent(getActivity(), PreReturnBookActivity.class);
                    startActivity(returnBookIntent);
                    break;

                case 3:
                    Intent currentBorrowIntent = new Intent(getActivity(), BorrowActivity.class);
                    startActivity(currentBorrowIntent);
                    break;
                case 4:
                    Intent myOrderIntent = new Intent(getActivity(), PackageActivity.class);
                    startActivity(myOrderIntent);
                    break;

                case 36:
                    Intent periodicalIntent = new Intent(getActivity(), PeriodicalActivity.class);
                    getActivity().startActivityForResult(periodicalIntent, 37);
                    break;
                case 125:
                    // Uses clikPos saved in login(); the slider list must still contain that index
                    // when the result returns.
                    HandlerSliderUtil.goSlideView(getActivity(), AppUtility.getSliderMos().getSliderMos().get(clikPos));
                    break;
            }
        }
    }

    /**
     * Two paths: with a saved account the login is sent through the API and finished in
     * onApiReturn's method 101 branch; without one, LoginActivity opens with loginCode as its
     * request code.
     */
    private void doLogin(int code) {
        loginCode = code;
        if (AppUtility.checkMyAccount()) {
            try {
                apiHelper.startLoginApi(AppUtility.getAccountName(),
                        AppUtility.getAccountPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            tryLogin();
        }
    }

    private void tryLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("loginType", loginCode);
        // The same number is passed as both the extra and the request code, so LoginActivity and
        // the result handler see one value.
        getActivity().startActivityForResult(intent, loginCode);
    }

    @Override
    public void onClick(View v) {

            }

    @Override
    public void onApiReturn(int method, int code, String error) {
        super.onApiReturn(method, code, error);
        if (method == 182) {
            if (code == 1) {
                // Code 1 from method 182 means slider data is ready in AppUtility; any other code
                // shows the returned error text.
                updateSlider();
            } else {
                StringUtils.showMsg(getActivity(), error);
            }
        }
        if (method == 101) {
            // Codes 1 and 104 are both treated as a completed login and continue to the screen
            // chosen by loginCode; for example a tap on position 6 set loginCode to 3, so
            // BorrowActivity opens here.
            if (code == 1 || code == 104) {
                if (1 == loginCode) {
                    openPrePay();
                } else if (2 == loginCode) {
                    Intent returnBookIntent = new Intent(getActivity(), PreReturnBookActivity.class);
                    startActivity(returnBookIntent);
                } else if (3 == loginCode) {
                    Intent currentBorrowIntent = new Intent(getActivity(), BorrowActivity.class);
                    startActivity(currentBorrowIntent);
                } else if (4 == loginCode) {
                    Intent myOrderIntent = new Intent(getActivity(), PackageActivity.class);
                    startActivity(myOrderIntent);
                } else if (19 == loginCode) {
                    Intent scanIntent = new Intent(getActivity(), MyStudyScanActivity.class);
                    getActivity().startActivityForResult(scanIntent, 5);
                } else if (36 == loginCode) {
                    Intent periodicalIntent = new Intent(getActivity(), PeriodicalActivity.class);
                    getActivity().startActivityForResult(periodicalIntent, 37);
                }
            } else if (code == 101) {
                // Code 101 shows the server's message and falls back to the login screen; any
                // other code in this branch does nothing.
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                tryLogin();
            }
        }

        if (method == 160) {
            if (code == 1) {
                Intent prePayIntent = new Intent(getActivity(), PrePayBookMainActivity.class);
                startActivity(prePayIntent);
            } else {
                // Any non-1 code from method 160 shows the same placeholder dialog that openPrePay
                // uses.
                showBuildingDialog();
            }
        }
        if (method == 245 && code == 1) {
            handleConfig();
        }
    }


    /**
     * Rebuilds the indicator row from the slider list: for example with 3 slides and currentPage 0
     * it adds three dots, the first selected, and starts a fresh 3-second timer; with 1 slide the
     * dots are hidden and no timer is started; with none the whole slider layout is hidden.
     */
    private void updateSlider() {
        List<SliderMo> slideList = AppUtility.getSliderMos().getSliderMos();
        if (slideList != null && slideList.size() > 0) {
            layoutSlder.setVisibility(View.VISIBLE);
            // Cleared first so repeated slider replies do not append a second set of dots.
            indicatorViewGroup.removeAllViews();

            int len = slideList.size();
            images = new ImageView[len];
            if (len > 1) {
                for (int i = 0; i < len; i++) {
                    LogUtil.e("slideList", slideList.get(i).getPicurl());
                    images[i] = new ImageView(getActivity());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each dot gets a left margin so the dots are spaced apart in the row.
                    params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_10);
                    images[i].setLayoutParams(params);
                    // Selection follows currentPage, so a rebuild keeps the dot that matches the
                    // page the timer was on.
                    if (i == currentPage) {
                        images[i].setBackgroundResource(R.drawable.binner_select);
                    } else {
                        images[i].setBackgroundResource(R.drawable.binner_norml);
                    }
                    indicatorViewGroup.addView(images[i]);
                    indicatorViewGroup.setVisibility(View.VISIBLE);
                }

                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdownNow();
                    scheduledExecutorService = null;
                }
                // auto-scroll the banner every 3 seconds
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
                }
            } else {
                indicatorViewGroup.setVisibility(View.GONE);
            }
            // The adapter gets the list only after the indicator array is ready, so PagerListener
            // can index images when the pager reports a page.
            bannerAdapter.setData(slideList);
            bannerAdapter.notifyDataSetChanged();
        } else {
            layoutSlder.setVisibility(View.GONE);
        }
    }

    /** Opens the pre-pay screen for a user whose libcodes contain "ST", else the building dialog. */
    private void openPrePay() {
        // Callers reach this only after checking AppUtility.user or after a successful login,
        // since user is dereferenced without a null check.
        if (AppUtility.user.getLibcodes() != null && AppUtility.user.getLibcodes().contains("ST")) {
            Intent prePayIntent = new Intent(getActivity(), PrePayBookMainActivity.class);
            startActivity(prePayIntent);
        } else {
            showBuildingDialog();
        }
    }

    private void showBuildingDialog() {
        new AlertDialog.Builder(getActivity(), R.style.alertdialog)
                .setTitle("正在创建中，敬请期待")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Runs on the executor thread every 3 seconds after a 3-second delay. With 4 slides the page
     * goes 0, 1, 2, 3, 0; the actual page change is posted to slideHandler.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (bannerViewPager) {
                // Null until the first updateSlider call, so ticks before any slider data do
                // nothing.
                if (images != null) {
                    // advance to the next banner page
                    currentPage = (currentPage + 1) % images.length;
                    slideHandler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    /**
     * Moves the selected-dot image from the previous page to the new one, and copies the position
     * into currentPage so the timer continues from a page the user swiped to.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0 because updateSlider marks dot 0 as selected when currentPage is 0.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (images != null) {
                currentPage = position;
                images[currentPage].setBackgroundResource(R.drawable.binner_select);
                // Resetting the old dot after selecting the new one means that when both are the
                // same index, the selected image is overwritten by the normal one.
                images[oldPosition].setBackgroundResource(R.drawable.binner_norml);
                oldPosition = currentPage;
            }
        }
    }

    @Override
    public void login(int clikPos) {
        this.clikPos = clikPos;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivityForResult(intent, 125);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        // Only a resume after the app was in the background triggers a fresh config request, which
        // in turn reruns handleConfig and the slider query.
        if (!isActive) {
            isActive = true;
            requestConfig();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        // The 500 ms wait gives the next screen time to come up, so switching to another screen of
        // the same app still counts as foreground and leaves isActive true.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                // mActivity is checked for null because the fragment may already be detached when
                // the background thread wakes up.
                if (mActivity != null) {
                    if (!AppUtil.isAppOnForeground(mActivity)) {
                        isActive = false;
                    }
                }

                return null;
            }
        };
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so ScrollTask no longer posts page changes after the fragment is gone.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    private void requestConfig() {
        try {
            apiHelper.requestConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notice image and dialog replace the banner only when both compare_date calls return 1,
     * the maintenance flag equals "1" and the notice picture URL is non-empty; every other
     * combination shows the banner and requests the slider.
     */
    private void handleConfig() {

        String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        if (DateUtils.compare_date(currentDate, AppUtility.getConfigMo().getStartDate()) == 1
                && DateUtils.compare_date(AppUtility.getConfigMo().getEnddate(), currentDate) == 1) {
            if ("1".equals(AppUtility.getConfigMo().getMaintaince()) && !AppUtility.getConfigMo().getNoticePic().isEmpty()) {
                ivNotice.setVisibility(View.VISIBLE);
                bannerViewPager.setVisibility(View.GONE);
                indicatorViewGroup.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(AppUtility.getConfigMo().getNoticePic(), ivNotice);
                // Shown alongside the notice image; showMaintaincDailog keeps repeated config
                // replies from opening a second dialog.
                showMaintaincDailog(AppUtility.getConfigMo().getNotice());
            } else {
                ivNotice.setVisibility(View.GONE);
                bannerViewPager.setVisibility(View.VISIBLE);
                indicatorViewGroup.setVisibility(View.VISIBLE);
                requestSlider();
            }
        } else {
            LogUtil.e("compare_date", "  AppUtility.maintaince:" + AppUtility.getConfigMo().getMaintaince());
            ivNotice.setVisibility(View.GONE);
            bannerViewPager.setVisibility(View.VISIBLE);
            indicatorViewGroup.setVisibility(View.VISIBLE);
            requestSlider();
        }

    }

    private void showMaintaincDailog(final String notice) {
        // A new dialog is built only when none exists or the last one was dismissed, so at most
        // one notice dialog is on screen at a time.
        if (null == alertDialog || !alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(notice);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

}
