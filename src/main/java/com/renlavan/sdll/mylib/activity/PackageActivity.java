/*
 * Shows a two-segment screen for current and history packages, swapping a fresh fragment into
 * borrow_container on each switch. The "type" intent extra picks the starting segment:
 * "historyBorrow" opens history, and anything else opens current. A "params" string extra, when
 * present, is copied into the history fragment's arguments. The two SearchButtons are restyled as
 * an inverse pair so that only the chosen segment looks selected.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.renlavan.mylib.view.SearchButton;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.CurrentPackageFragment;
import com.renlavan.sdll.mylib.fragment.HistoryPackageFragment;

public class PackageActivity extends MyActivity implements View.OnClickListener {

    private Button btnBack;
    /**
     * Set from the "type" extra in initData; stays null when the extra is absent.
     */
    private String type;

    private SearchButton btnCurrentBorrow;
    private SearchButton btnHistoryBorrow;

    private CurrentPackageFragment currentFragment;
    private HistoryPackageFragment historyFragment;

    /** 当前借阅 **/
    public static final int CURRENT_BOOK = 1;
    /** 历史借阅 **/
    public static final int HISTORY_BOOK = 2;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu_left:
                finish();
                break;
            case R.id.btn_current_borrow:
                // Nothing checks whether this segment is already showing, so each click builds and
                // commits a new fragment.
                intiButton();
                doSwitchFragment(CURRENT_BOOK);
                break;
            case R.id.btn_history_borrow:
                // The inverse of intiButton: history is styled as selected and current as
                // unselected.
                btnCurrentBorrow.initBtn(R.drawable.bg_round_left_color_19c972_line_ffffff, "当前包裹",
                        R.color.white);
                btnHistoryBorrow.initBtn(R.drawable.bg_round_right_color_ffffff,
                        "历史包裹", R.color.color_19c972);
                doSwitchFragment(HISTORY_BOOK);
                break;

            default:
                break;
        }

    }

    public void findView() {
        btnBack = (Button) findViewById(R.id.btn_menu_left);
        btnCurrentBorrow = (SearchButton) findViewById(R.id.btn_current_borrow);
        btnHistoryBorrow = (SearchButton) findViewById(R.id.btn_history_borrow);
    }

    public void initData() {
        getActionBar().hide();
        intiButton();
        // The current fragment is always committed first. The branch below then commits again,
        // either current or history, and the last replace decides what shows.
        doSwitchFragment(CURRENT_BOOK);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (null != type && "historyBorrow".equals(type)) {
            btnCurrentBorrow.initBtn(R.drawable.bg_round_left_color_19c972_line_ffffff, "当前包裹",
                    R.color.white);
            btnHistoryBorrow.initBtn(R.drawable.bg_round_right_color_ffffff,
                    "历史包裹", R.color.color_19c972);
            doSwitchFragment(HISTORY_BOOK);
        } else {
            doSwitchFragment(CURRENT_BOOK);
        }

    }

    /**
     * Styles current as the selected segment and history as unselected, the inverse of the history
     * branch's drawable and colour pairs.
     */
    private void intiButton() {
        btnCurrentBorrow.initBtn(R.drawable.bg_round_left_color_ffffff, "当前包裹",
                R.color.color_19c972);
        btnHistoryBorrow.initBtn(R.drawable.bg_round_right_color_19c972_line_white,
                "历史包裹", R.color.white);
    }

    /**
     * Uses plain commit(), so it must run before the activity state is saved. Codes other than the
     * two constants commit nothing.
     */
    private void doSwitchFragment(int code) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (code) {

            case CURRENT_BOOK:
                currentFragment = new CurrentPackageFragment();
                fragmentTransaction.replace(R.id.borrow_container, currentFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                break;
            case HISTORY_BOOK:
                historyFragment = new HistoryPackageFragment();
                Intent intent = getIntent();
                // params is read from the launching intent on every call, so each new history
                // fragment gets the same arguments.
                if (intent != null && intent.hasExtra("params")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("params", intent.getStringExtra("params"));
                    historyFragment.setArguments(bundle);
                }
                fragmentTransaction.replace(R.id.borrow_container, historyFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                break;

            default:
                break;
        }
    }

    public void setListener() {
        btnBack.setOnClickListener(this);
        btnCurrentBorrow.setOnClickListener(this);
        btnHistoryBorrow.setOnClickListener(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views are found before initData, which styles the buttons and switches fragments.
        setContentView(getContainerView());
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_package;
    }

}
