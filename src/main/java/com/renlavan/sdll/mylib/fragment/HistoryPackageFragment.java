/*
 * Lists the user's package orders for a date range, and lets the user open a book's detail page or
 * a package's status page from the list. Setup follows the borrow-history screen: a default range
 * that ends today and goes back a configured number of months, optionally replaced from a JSON
 * "params" argument, seeds the date dialogs and triggers the first request through refreshApi. The
 * search button runs checkDate, which calls refreshApi only for an accepted range. A reply with
 * handle 132 loads the orders held by AppUtility into the adapter, and the adapter reaches back
 * into this fragment through PackageAdapter.PackageListener for the detail actions.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.PackageStatusDetailActivity;
import com.renlavan.sdll.mylib.adapter.PackageAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookOrder;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包裹箱页面
 */
public class HistoryPackageFragment extends SuperFrament implements PackageAdapter.PackageListener {

    /**
     * Inflated once and handed back on every later onCreateView call for this fragment instance.
     */
    private View rootView;
    private ApiHelper apihelper = null;
    /**
     * The date selection bar, made visible in initData so the range controls show on this screen.
     */
    private LinearLayout layoutSelectDate;
    private ProgressBar progress;
    private TextView textStartTime;
    private TextView textEndTime;
    private Button btnSearch;
    private ListView listPacakge;
    private PackageAdapter adapter;
    // 开始时间与结束时间
    private String startDate, endDate;
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    // 格式："yyyy-MM-dd"
    private DatePickerDialog startTimeDialog, endTimeDialog;
    /**
     * The orders last given to the adapter; it stays null until a successful reply brings a
     * non-null list.
     */
    private List<BookOrder> orderList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_package, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run first because initData and setListener both use the views it looks up.
        findView();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击选择开始日期
        case R.id.text_start_time:
            // A new dialog is opened at the currently held start date on each click.
            startTimeDialog = new DatePickerDialog(getActivity(), startDatelistener, startYear, startMonth, startDay);
            startTimeDialog.show();
            break;
        // 点击选择结束日期
        case R.id.text_end_time:
            endTimeDialog = new DatePickerDialog(getActivity(), endDatelistener, endYear, endMonth, endDay);
            endTimeDialog.show();
            break;
        // 查询按钮，点击查询不同时间段的包裹
        case R.id.btn_search:
            // Clicking search runs the range rules; the request happens only inside checkDate.
            checkDate();
            break;
        default:
            break;
        }

    }

    @Override
    public void findView() {
        layoutSelectDate = (LinearLayout) rootView.findViewById(R.id.layout_search_date);
        textStartTime = (TextView) rootView.findViewById(R.id.text_start_time);
        textEndTime = (TextView) rootView.findViewById(R.id.text_end_time);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        listPacakge = (ListView) rootView.findViewById(R.id.list_package);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        apihelper = new ApiHelper(this, getActivity(), progress);
        layoutSelectDate.setVisibility(View.VISIBLE);
        // The adapter gets this fragment as its PackageListener, which is how onBookDetail and
        // onPackageDetail are reached.
        adapter = new PackageAdapter(getActivity(), this);
        listPacakge.setAdapter(adapter);

        // 默认当天
        endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // The package screen reads its own default month count, separate from the borrow-history
        // setting.
        int rangeDefault = AppUtility.getMetadataConfig().getDateRangeHistoryPackageDefault();
        // 默认起始时间为当天往前推配置的月数
        startDate = DateUtils.addDate(endDate, Calendar.MONTH, -rangeDefault, false);
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey("params")) {
            String params = bundle.getString("params");
            try {
                JSONObject js = new JSONObject(params);
                // Each key falls back to the computed default when absent, so params may override
                // only one end. A parse failure is printed and both defaults stay.
                startDate = js.optString("startDate", startDate);
                endDate = js.optString("endDate", endDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        startYear = DateUtils.getYear(startDate, "yyyy-MM-dd");
        startMonth = DateUtils.getMonth(startDate, "yyyy-MM-dd");
        startDay = DateUtils.getDay(startDate, "yyyy-MM-dd");
        endYear = DateUtils.getYear(endDate, "yyyy-MM-dd");
        endMonth = DateUtils.getMonth(endDate, "yyyy-MM-dd");
        endDay = DateUtils.getDay(endDate, "yyyy-MM-dd");
        textStartTime.setText(startDate);
        textEndTime.setText(endDate);

        // First load, using the range just shown in the labels.
        refreshApi();
    }

    @Override
    public void setListener() {
        textStartTime.setOnClickListener(this);
        textEndTime.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    /**
     * 按当前选择的起止日期请求历史包裹
     */
    public void refreshApi() {
        // Without a logged-in user the call does nothing and shows no message.
        if (AppUtility.user != null) {
            try {
                // The current field values are sent, so the range is whatever the labels last
                // showed.
                apihelper.startObtainHistoryOrder(startDate, endDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onApiReturn(int handle, int success, String string) {
        super.onApiReturn(handle, success, string);
        switch (handle) {
        case 132:
            // On failure nothing changes and the list keeps its previous rows.
            if (success == 1) {
                refreshView();
            }
            break;
        default:
            break;
        }
    }

    private void refreshView() {
        // Orders are read from the shared AppUtility store; a null list leaves the adapter
        // untouched.
        orderList = AppUtility.getMyPackages().getItems();
        if (orderList != null) {
            adapter.setData(orderList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBookDetail(Book book) {
        // The book is both stored as AppUtility's current book and put in the intent under "book",
        // the same handoff the borrow-history screen uses.
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        AppUtility.setCurrentBook(book);
        intent.putExtra("book", book);
        startActivity(intent);
    }

    @Override
    public void onPackageDetail(BookOrder order) {
        Intent intent = new Intent(getActivity(), PackageStatusDetailActivity.class);
        // The package id goes to AppUtility, while the order id travels in the intent as
        // "orderid".
        AppUtility.setPackageid(order.getPackageid());
        intent.putExtra("orderid", order.getOrderid());
        startActivity(intent);
    }

    @Override
    public void getBoxPwd(BookOrder order) {

    }

    /**
     * 开始时间的监听器
     */
    private DatePickerDialog.OnDateSetListener startDatelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            startYear = myyear;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            KeyBoardUtils.hideKeyboard(getActivity());
            // The label is rewritten, but no request is sent until search is pressed.
            updateDate();
        }

        // 当DatePickerDialog关闭时，更新开始时间显示
        private void updateDate() {
              // The zero-based dialog month gets +1, and single-digit months and days are padded
              // so the text matches yyyy-MM-dd.
              String month=startMonth+1+"";
              String day=startDay+"";
              if(startMonth+1<10){
                   month="0"+(startMonth+1);
              }
              if(startDay<10){
                   day="0"+startDay;
              }
            startDate = startYear + "-" + month + "-" + day;
            textStartTime.setText(startDate);
        }
    };

    /**
     * 结束时间的监听器
     */
    private DatePickerDialog.OnDateSetListener endDatelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            endYear = myyear;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            KeyBoardUtils.hideKeyboard(getActivity());
            updateDate();
        }

        // 当DatePickerDialog关闭时，更新结束时间显示
        private void updateDate() {
            // Same padding as the start listener; for example, month index 10 with day 3 gives
            // "-11-03".
            String month=endMonth+1+"";
            String day=endDay+"";
            if(endMonth+1<10){
                 month="0"+(endMonth+1);
            }
            if(endDay<10){
                 day="0"+endDay;
            }
            endDate = endYear + "-" + month + "-" + day;
            textEndTime.setText(endDate);
        }
    };

    /**
     * 检查时间，截止时间不能晚于当天，开始时间不能晚于结束时间，间隔不能超过配置的最大月数
     */
    private void checkDate() {
        // Dates are parsed at day precision and compared against today parsed the same way.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if (startDate != null) {
            try {
                Date start = formatter.parse(startDate);
                Date end = formatter.parse(endDate);
                Date now = formatter.parse(DateUtils.getCurrentDate("yyyy-MM-dd"));
                // Checked in this order: an end after today first, then a start after the end.
                // Equal ends pass.
                if(end.getTime()>now.getTime()){
                    Toast.makeText(getActivity(), "截止时间不能大于当天时间", Toast.LENGTH_SHORT).show();
                }else if (start.getTime() > end.getTime()) {
                    Toast.makeText(getActivity(), "起始时间必须小于截止时间", Toast.LENGTH_SHORT).show();
                } else {
                    int rangeMax = AppUtility.getMetadataConfig().getDateRangeHistoryPackageMax();
                    // The end may reach but not pass the date addDate gives for startDate plus the
                    // package screen's own month limit.
                    Date rangeEndDate = formatter.parse(DateUtils.addDate(startDate, Calendar.MONTH, rangeMax, false));
                    if (end.getTime() > rangeEndDate.getTime()) {
                        Toast.makeText(getActivity(), "起止时间间隔必须小于" + rangeMax + "个月", Toast.LENGTH_SHORT).show();
                    } else {
                        refreshApi();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按包裹编号升序排序
     */
    public class YMDComparator implements Comparator<BookOrder> {
        @Override
        public int compare(BookOrder b1, BookOrder b2) {
            // Orders by package id in ascending natural order of the id's type.
            return b1.getPackageid().compareTo(b2.getPackageid());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("HistoryPackageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HistoryPackageFragment");
    }
}
