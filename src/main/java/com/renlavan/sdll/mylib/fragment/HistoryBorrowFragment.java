/*
 * Shows the signed-in user's borrowing history for a chosen date range, in a grid where rows are
 * grouped under one sticky header per borrow day. initData sets a default range that ends today
 * and reaches back a configured number of months. A JSON "params" argument may replace both ends,
 * and initData then seeds the year, month and day fields used by the date dialogs and sends the
 * first request. Picking a date in either dialog rewrites the matching string and label, and the
 * search button sends a new request only after checkDate accepts the range. A reply with handle
 * 140 in onApiReturn rebuilds the grid from the list held by AppUtility: updateUI numbers the day
 * groups and sorts the newest day first.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.adapter.HistoryBorrowAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BorrowHistory;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借阅历史页面，按借阅日期分组显示
 */
public class HistoryBorrowFragment extends SuperFrament {

    /**
     * Inflated only on the first onCreateView call and returned again on later calls, so the views
     * found in findView stay the ones on screen for this fragment instance.
     */
    private View rootView;
    private boolean isLoading = false;
    private ApiHelper apihelper = null;
    /**
     * The list last given to the adapter, in sorted order; item clicks index into it by grid
     * position, so it has to be the same list, in the same order, that the adapter shows.
     */
    private List<BorrowHistory> recbooks;
    private HistoryBorrowAdapter adapter;

    private StickyGridHeadersGridView historyGrid;
    private ProgressBar progress;
    private TextView textStartTime;
    private TextView textEndTime;
    private Button btnSearch;
    // 开始时间与结束时间
    private String startDate, endDate;
    /**
     * After a pick these hold the dialog's own values, whose month is zero-based (January is 0);
     * the listeners add one when they build the label text.
     */
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    // 格式："yyyy-MM-dd"
    private DatePickerDialog startTimeDialog, endTimeDialog;
    private DatePicker startTimePicker, endTimePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_history_borrow, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData uses the progress bar, grid and text views that findView looks
        // up, and setListener attaches to those same views.
        findView();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击选择开始日期
        case R.id.text_start_time:
            // A new dialog is built on each click and opened at the currently held start date, so
            // it shows the last picked or initial value.
            startTimeDialog = new DatePickerDialog(getActivity(), startDatelistener, startYear, startMonth, startDay);
            startTimeDialog.show();
            break;
        // 点击选择结束日期
        case R.id.text_end_time:
            endTimeDialog = new DatePickerDialog(getActivity(), endDatelistener, endYear, endMonth, endDay);
            endTimeDialog.show();
            break;
        // 查询按钮，点击查询不同时间段借阅历史图书
        case R.id.btn_search:
            // Clicking search never requests directly; checkDate sends the request only when the
            // range passes its rules.
            checkDate();
            break;
        default:
            break;
        }

    }

    @Override
    public void findView() {
        textStartTime = (TextView) rootView.findViewById(R.id.text_start_time);
        textEndTime = (TextView) rootView.findViewById(R.id.text_end_time);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        historyGrid = (StickyGridHeadersGridView) rootView.findViewById(R.id.history_borrow_grid);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        // The helper is given this fragment, whose onApiReturn handles the replies, and the
        // progress bar.
        apihelper = new ApiHelper(this, getActivity(), progress);
        adapter = new HistoryBorrowAdapter(getActivity());
        historyGrid.setAdapter(adapter);

        // 默认当天
        endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // The number of months to go back from today; for example 3 turns an end date in May into
        // a start date on the same day of February.
        int rangeDefault = AppUtility.getMetadataConfig().getDateRangeHistoryBorrowDefault();
        // 默认起始时间为当天往前推配置的月数
        startDate = DateUtils.addDate(endDate, Calendar.MONTH, -rangeDefault, false);

        Bundle bundle = getArguments();
        // Both ends are taken from the JSON when the "params" argument is present. If the string
        // fails to parse, the exception is printed and the computed defaults stay.
        if (null != bundle && bundle.containsKey("params")) {
            String params = bundle.getString("params");
            try {
                JSONObject js = new JSONObject(params);
                startDate = js.optString("startDate");
                endDate = js.optString("endDate");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both ends are split into parts here so that the dialogs open on the same dates the
        // labels show.
        startYear = DateUtils.getYear(startDate, "yyyy-MM-dd");
        startMonth = DateUtils.getMonth(startDate, "yyyy-MM-dd");
        startDay = DateUtils.getDay(startDate, "yyyy-MM-dd");
        endYear = DateUtils.getYear(endDate, "yyyy-MM-dd");
        endMonth = DateUtils.getMonth(endDate, "yyyy-MM-dd");
        endDay = DateUtils.getDay(endDate, "yyyy-MM-dd");
        textStartTime.setText(startDate);
        textEndTime.setText(endDate);

        // First load, using the range now shown in the two labels.
        request(startDate, endDate);
    }

    /**
     * 请求借阅历史
     * 
     * @param sd 开始日期
     * @param ed 结束日期
     */
    private void request(String sd, String ed) {
        try {
            // With no logged-in user nothing is sent and a toast asks the user to log in again; a
            // JSONException from the helper is only printed.
            if (AppUtility.user == null) {
                Toast.makeText(getActivity(), "用户信息出错了，请重新登录之后再进行查询", Toast.LENGTH_SHORT).show();
            } else {
                apihelper.obtainMyBorrowHistory(sd, ed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        textStartTime.setOnClickListener(this);
        textEndTime.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose book type is 4 open nothing. Any other item is converted to a Book,
                // stored as AppUtility's current book and also passed in the intent under "book".
                if (recbooks.get(position).getBooktype() != 4) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    AppUtility.setCurrentBook(new HistoryBorrowFragment().convertToBook(recbooks.get(position)));
                    intent.putExtra("book", new HistoryBorrowFragment().convertToBook(recbooks.get(position)));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onApiReturn(int handle, int success, String string) {
        super.onApiReturn(handle, success, string);
        switch (handle) {
        // Only handle 140 is acted on. On success the grid is rebuilt; otherwise the adapter is
        // given null and refreshed, so rows from an earlier range are not left in view.
        case 140:
            if (success == 1) {
                updateUI();
            } else {
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        isLoading = true;
        // The rows are read from the shared AppUtility store, not from the callback's string; a
        // null item list leaves the grid as it was.
        List<BorrowHistory> items = AppUtility.getMyBorrowHistory().getItems();
        if (items != null) {
            recbooks = generateHeaderId(items);

            // 按借阅日期从大到小排序，同一天借阅，显示为同一组
            Collections.sort(recbooks, new YMDComparator());
            adapter.setData(recbooks);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 生成同一天内借阅的图书，这些按日期构成不同的组
     */
    private List<BorrowHistory> generateHeaderId(List<BorrowHistory> recbooks){
        // Maps each day string to its header id. Ids start at 1 and follow the order in which days
        // first appear, so days A, B, A get ids 1, 2, 1. The items are changed in place and the
        // same list is returned.
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        ListIterator<BorrowHistory> it = recbooks.listIterator();
        while (it.hasNext()) {
            BorrowHistory mGridItem = it.next();
            // optime is expected as "yyyy-MM-dd HH:mm:ss" and is cut down to the day, so two
            // borrows on the same day share a header whatever their times.
            String ymd = DateUtils.changDateFormat(mGridItem.getOptime(), "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd");
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }

        return recbooks;
    }

    /**
     * 按借阅日期从大到小排序
     */
    public class YMDComparator implements Comparator<BorrowHistory> {
        @Override
        public int compare(BorrowHistory o1, BorrowHistory o2) {
            // The operands are reversed to give descending order. Fixed-width yyyy-MM-dd strings
            // compare as text in the same order as the dates, so a later day sorts first.
            return DateUtils.changDateFormat(o2.getOptime(), "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")
                    .compareTo(DateUtils.changDateFormat(o1.getOptime(), "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
        }
    }

    /**
     * 创建一个Book对象传递给BookDetailActivity
     */
    private Book convertToBook(BorrowHistory bh) {
        // Only the catalogue fields below are copied; any other Book field keeps whatever new
        // Book() gives it.
        Book book = new Book();
        book.setBookRecNo(bh.getBookrecno());
        book.setTitle(bh.getTitle());
        book.setSubject(bh.getSubject());
        book.setSummary(bh.getSummary());
        book.setLibcode(bh.getLibcode());
        book.setAuthor(bh.getAuthor());
        book.setBookjpgb(bh.getBookjpgb());
        book.setBookjpgs(bh.getBookjpgs());
        book.setPublisher(bh.getPublisher());
        book.setPubdate(bh.getPubdate());
        book.setIsbn(bh.getIsbn());
        book.setIssn(bh.getIssn());
        return book;
    }

    /**
     * 开始时间的监听器
     */
    private DatePickerDialog.OnDateSetListener startDatelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int myyear, int monthOfYear, int dayOfMonth) {
            startYear = myyear;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            // The keyboard is hidden before the label is rewritten; choosing a date alone does not
            // send a request.
            KeyBoardUtils.hideKeyboard(getActivity());
            updateDate();
        }

        // 当DatePickerDialog关闭时，更新开始时间显示
        private void updateDate() {
              // The dialog month is zero-based, hence the +1, and month and day are padded to two
              // digits to match yyyy-MM-dd. For example, month index 2 with day 5 gives "-03-05".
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
        public void onDateSet(DatePicker dp, int myyear, int monthOfYear, int dayOfMonth) {
            endYear = myyear;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            KeyBoardUtils.hideKeyboard(getActivity());
            updateDate();
        }

        // 当DatePickerDialog关闭时，更新结束时间显示
        private void updateDate() {
            // Same padding as the start listener: the zero-based month gets +1, and single-digit
            // months and days get a leading zero.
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
        // Both ends are parsed at day precision and compared against today parsed the same way, so
        // time of day plays no part.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if (startDate != null) {
            try {
                Date start = formatter.parse(startDate);
                Date end = formatter.parse(endDate);
                Date now = formatter.parse(DateUtils.getCurrentDate("yyyy-MM-dd"));
                // Checked in this order: an end after today is rejected first, then a start after
                // the end. An end equal to the start passes.
                if(end.getTime()>now.getTime()){
                    Toast.makeText(getActivity(), "截止时间不能大于当天时间", Toast.LENGTH_SHORT).show();
                }else if (start.getTime() > end.getTime()) {
                    Toast.makeText(getActivity(), "起始时间必须小于截止时间", Toast.LENGTH_SHORT).show();
                } else {
                    int rangeMax = AppUtility.getMetadataConfig().getDateRangeHistoryBorrowMax();
                    // The end may fall on the date addDate gives for startDate plus rangeMax
                    // months but not after it. With rangeMax 6 and a start on the 10th of January,
                    // the 10th of July passes and the 11th fails.
                    Date rangeEndDate = formatter.parse(DateUtils.addDate(startDate, Calendar.MONTH, rangeMax, false));
                    if (end.getTime() > rangeEndDate.getTime()) {
                        Toast.makeText(getActivity(), "起止时间间隔必须小于" + rangeMax + "个月", Toast.LENGTH_SHORT).show();
                    } else {
                        request(startDate, endDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("HistoryBorrowFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HistoryBorrowFragment");
    }
}
