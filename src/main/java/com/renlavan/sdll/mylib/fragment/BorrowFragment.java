/*
 * Builds the borrowing home screen inside a pull-to-refresh scroll view: a banner pager that
 * advances by itself, short lists of best and new books, and a horizontal strip of
 * reader-recommended books. onActivityCreated runs findView, then initData, then setListener,
 * because initData needs the views findView looks up and the listeners use the adapters initData
 * creates. initData starts four ApiHelper requests. onApiReturn routes each reply by its handle to
 * an update method, which reads parsed data from AppUtility and pushes it into an adapter. For the
 * banner, a scheduled executor thread advances currentItem and posts to slideHandler, which moves
 * the pager on the main thread, while PagerListener keeps the indicator dots in step.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.HandlerSliderUtil;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.view.GalleryLayout;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.BookTypeActivity;
import com.renlavan.sdll.mylib.activity.RecommentActivity;
import com.renlavan.sdll.mylib.activity.SearchActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.adapter.BannerAdapter;
import com.renlavan.sdll.mylib.adapter.BookFriendRecommendAdapter;
import com.renlavan.sdll.mylib.adapter.BookRecommendationAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.SliderMo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Serves as its own BannerAdapter.SlideListener, receiving login calls with a slide position, and
 * as the touch listener of the recommendation strip.
 */
public class BorrowFragment extends SuperFrament implements BannerAdapter.SlideListener, View.OnTouchListener {
    /**
     * 顶部布局
     */
    private TextView btnBookType, textTitle;
    private LinearLayout btnPersonalType;
    private ImageView btnSearch;
    private PullToRefreshScrollView pullScrollView;
    /**
     * 广告布局
     */
    private ViewPager bannerViewpager;
    private ViewGroup indicatorViewGroup;
    /**
     * Holds the banner pager and its dots. It is hidden whenever a slider reply has no items.
     */
    private RelativeLayout layoutSlder;
    /**
     * 书友推荐布局
     */
    private GalleryLayout gridRecommend;
    private MyListView listNewBookRecommend;
    private MyListView listBookRecommend;
    private LinearLayout layoutNewBookShelves;
    private LinearLayout layoutBookShelves;
    private LinearLayout layoutBookRecommend;
    private HorizontalScrollView hsBookRecommend;
    /**
     * 适配器
     */
    private BannerAdapter bannerAdapter;
    private BookFriendRecommendAdapter friendAdapter;
    private BookRecommendationAdapter newBookAdapter;
    private BookRecommendationAdapter bookAdapter;

    private ProgressBar progress;
    private View rootView;
    /**
     * 图片轮播
     */
    private ImageView[] images;
    private int slideSize = 0;
    /**
     * Index of the highlighted dot. updateSlider reads it when rebuilding the dots, so a rebuilt
     * row keeps the page that was last selected.
     */
    private int currentPage = 0;
    /**
     * Next page for the pager to show. It is written by both the executor thread and the main
     * thread, and both writers lock on bannerViewpager.
     */
    private int currentItem = 0;
    /**
     * Single-thread timer created in updateSlider. It is shut down before being replaced there and
     * again in onDestroyView.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 网络请求
     */
    private ApiHelper apihelper = null;
    /**
     * Full lists from AppUtility. Only their first three books are copied into temp1 and temp2 for
     * display.
     */
    private List<Book> bestbooks;
    private List<Book> newbooks;
    /**
     * Slide position saved by login so that onActivityResult can open that same slide after a
     * successful login.
     */
    private int clikPos = 0;
    /**
     * 书友推荐
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * Best books shown in listBookRecommend, and the list its item clicks index into, so it must
     * stay the same list the adapter holds. The update methods append to it, so it has to be
     * emptied before each new request.
     */
    private List<Book> temp1 = new ArrayList<Book>();
    /**
     * New books shown in listNewBookRecommend, kept in step with newBookAdapter in the same way as
     * temp1.
     */
    private List<Book> temp2 = new ArrayList<Book>();
    /**
     * Books of the reader strip. Each successful reply replaces it as a whole, and grid clicks
     * index into it.
     */
    private List<Book> bookLists = new ArrayList<Book>();
    private boolean isReplace = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only once and returns the same view when the fragment's view is created again,
        // so the fields set in findView keep pointing at live views.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_borrow, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initData();
        setListener();
    }

    @Override
    public void findView() {
        /**
         * 顶部布局
         */
        btnBookType = (TextView) rootView.findViewById(R.id.btn_book_type);
        btnPersonalType = (LinearLayout) rootView.findViewById(R.id.btn_book_personal_type);
        textTitle = (TextView) rootView.findViewById(R.id.text_title);
        btnSearch = (ImageView) rootView.findViewById(R.id.btn_menu_right);
        pullScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_borrow_scollview);
        /**
         * 广告布局
         */
        bannerViewpager = (ViewPager) rootView.findViewById(R.id.borrow_banner_viewpager);
        indicatorViewGroup = (ViewGroup) rootView.findViewById(R.id.viewgroup_borrow);
        /**
         * 书友推荐布局
         */
        gridRecommend = (GalleryLayout) rootView.findViewById(R.id.book_recommend_grid);
        layoutBookRecommend = (LinearLayout) rootView.findViewById(R.id.layout_book_recommend);
        listNewBookRecommend = (MyListView) rootView.findViewById(R.id.list_new_book_shelves);
        listBookRecommend = (MyListView) rootView.findViewById(R.id.list_book_shelves);
        layoutSlder = (RelativeLayout) rootView.findViewById(R.id.layout_slide);
        layoutNewBookShelves = (LinearLayout) rootView.findViewById(R.id.layout_new_book_shelves);
        layoutBookShelves = (LinearLayout) rootView.findViewById(R.id.layout_book_shelves);
        hsBookRecommend = (HorizontalScrollView) rootView.findViewById(R.id.scrollView_book_recommend);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    private void requestSlider() {
        try {
            // Any exception is discarded, so a failed call leaves the banner as it was.
            apihelper.queryMainSlider(2);
        } catch (Exception e) {
        }
    }


    @Override
    public void initData() {

        textTitle.setText(R.string.app_name);
        btnPersonalType.setVisibility(View.INVISIBLE);
        apihelper = new ApiHelper(this, getActivity(), progress);
        /**
         * 广告布局
         */
        bannerAdapter = new BannerAdapter(getActivity(), this);
        bannerViewpager.setAdapter(bannerAdapter);
        /**
         * 适配器
         */
        friendAdapter = new BookFriendRecommendAdapter(getActivity());

        newBookAdapter = new BookRecommendationAdapter(getActivity());
        listNewBookRecommend.setAdapter(newBookAdapter);
        bookAdapter = new BookRecommendationAdapter(getActivity());
        listBookRecommend.setAdapter(bookAdapter);
        // Giving the banner container focus keeps focus off the lists further down the scroll
        // view.
        layoutSlder.setFocusable(true);
        layoutSlder.setFocusableInTouchMode(true);
        layoutSlder.requestFocus();
        // The reader recommendation section shows only when the configured value is nonzero.
        if (AppUtility.getMetadataConfig().getRecByReader() == 0) {
            layoutBookRecommend.setVisibility(View.GONE);
        } else {
            layoutBookRecommend.setVisibility(View.VISIBLE);
        }
        // Emptied first because updateRank and updateNewBook append rather than replace.
        temp1.clear();
        temp2.clear();
        requestSlider();
        requestFriendsRecommend();
        requestNewBook();
        requestRecommend();
    }

    /**
     * 网络请求
     */
    private void requestFriendsRecommend() {
        try {
            // Asks for page pageNo with pageSize books per page. updateFrientBook later fills the
            // strip from the parsed result.
            apihelper.queryBookList("", "", "", "5", "", pageNo, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestNewBook() {
        try {
            apihelper.startObtainNewbook();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestRecommend() {
        try {
            apihelper.startObtainBestbook();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        btnBookType.setOnClickListener(this);
        btnPersonalType.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        layoutNewBookShelves.setOnClickListener(this);
        layoutBookShelves.setOnClickListener(this);
        hsBookRecommend.setOnTouchListener(this);
        // Pull-down first empties the three backing lists and refreshes their adapters, so the
        // replies that follow append to empty lists instead of stacking on old rows. It then
        // resets pageNo and requests again. The banner is not requested again here.
        pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                temp1.clear();
                temp2.clear();
                bookLists.clear();
                bookAdapter.setData(temp1);
                bookAdapter.notifyDataSetChanged();
                newBookAdapter.setData(temp2);
                newBookAdapter.notifyDataSetChanged();
                friendAdapter.setbookData(bookLists);
                gridRecommend.setAdapter(friendAdapter);
                pageNo = 1;
                requestFriendsRecommend();
                requestNewBook();
                requestRecommend();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        bannerViewpager.setOnPageChangeListener(new PagerListener());
        // New-book clicks read temp2 and best-book clicks read temp1, matching the lists handed to
        // each adapter. Both store the book in AppUtility before opening the detail screen, which
        // the grid click below does not do.
        listNewBookRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                AppUtility.setCurrentBook(temp2.get(position));
                intent.putExtra("book", (Serializable) temp2.get(position));
                startActivity(intent);
            }
        });
        listBookRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                AppUtility.setCurrentBook(temp1.get(position));
                intent.putExtra("book", (Serializable) temp1.get(position));
                startActivity(intent);
            }
        });
        gridRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("book", (Serializable) bookLists.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both shelf headers open RecommentActivity, and the "type" extra tells it which list to
        // show. Clicks on any other registered view fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.layout_new_book_shelves: {
                Intent newBookIntent = new Intent(getActivity(), RecommentActivity.class);
                newBookIntent.putExtra("type", "newBook");
                startActivity(newBookIntent);
            }
            break;
            case R.id.layout_book_shelves: {
                Intent recommendIntent = new Intent(getActivity(), RecommentActivity.class);
                recommendIntent.putExtra("type", "recommend");
                startActivity(recommendIntent);
            }
            break;
            case R.id.btn_menu_right: {
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
            }
            break;
            case R.id.btn_book_type: {
                Intent bookTypeIntent = new Intent(getActivity(), BookTypeActivity.class);
                startActivity(bookTypeIntent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onApiReturn(int handle, int success, String string) {
        // Runs for every reply, whatever its handle, so the pull spinner stops at the first of the
        // three refresh replies to come back.
        pullScrollView.onRefreshComplete();
        super.onApiReturn(handle, success, string);
        // For each known handle, success 1 runs the matching update and any other value shows the
        // returned string. For example, handle 103 with success 1 calls updateRank, and with
        // success 0 shows the message.
        if (handle == 182) {
            if (1 == success) {
                updateSlider();
            } else {
                StringUtils.showMsg(getActivity(), string);
            }
        }
        if (handle == 103) {
            if (1 == success) {
                updateRank();
            } else {
                StringUtils.showMsg(getActivity(), string);
            }
        }
        if (handle == 102) {
            if (1 == success) {
                updateNewBook();
            } else {
                StringUtils.showMsg(getActivity(), string);
            }
        }
        if (handle == 166) {
            isReplace = false;
            if (1 == success) {
                updateFrientBook();
            } else {
                StringUtils.showMsg(getActivity(), string);
            }
        }
    }

    /**
     * 更新书友推荐
     */
    private void updateFrientBook() {
        // Replacing bookLists keeps grid clicks indexing the list the adapter shows. Setting the
        // adapter again makes GalleryLayout redraw.
        bookLists = AppUtility.getFriendbooks().getItems();
        friendAdapter.setbookData(bookLists);
        gridRecommend.setAdapter(friendAdapter);
    }

    /**
     * Copies at most the first three best books into temp1. For example, with 10 books, items 0 to
     * 2 are appended. With 2 books, both are appended through the else branch, and exactly 3 also
     * goes through that branch with the same result. A null or empty list leaves temp1 and the
     * adapter untouched.
     */
    public void updateRank() {
        bestbooks = AppUtility.getBestBooks().getItems();
        if (bestbooks != null && !bestbooks.isEmpty() && bestbooks.size() > 3) {
            temp1.add(bestbooks.get(0));
            temp1.add(bestbooks.get(1));
            temp1.add(bestbooks.get(2));
            bookAdapter.setData(temp1);
            bookAdapter.notifyDataSetChanged();
        } else if (bestbooks != null && !bestbooks.isEmpty()) {
            temp1.addAll(bestbooks);
            bookAdapter.setData(temp1);
            bookAdapter.notifyDataSetChanged();
        }
    }

    public void updateNewBook() {
        // Same three-item rule as updateRank, applied to temp2 and the new-book adapter.
        newbooks = AppUtility.getRecommend().getItems();
        if (newbooks != null && !newbooks.isEmpty() && newbooks.size() > 3) {
            temp2.add(newbooks.get(0));
            temp2.add(newbooks.get(1));
            temp2.add(newbooks.get(2));
            newBookAdapter.setData(temp2);
            newBookAdapter.notifyDataSetChanged();
        } else if (newbooks != null && !newbooks.isEmpty()) {
            temp2.addAll(newbooks);
            newBookAdapter.setData(temp2);
            newBookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the dots and restarts the timer from the slider list. For example, 4 slides with
     * currentPage 0 give four dots with the first one selected and a 3-second timer. A single
     * slide hides the dot row and starts no timer. A null or empty list hides the whole banner.
     */
    private void updateSlider() {
        List<SliderMo> slideList = AppUtility.getSliderMos().getSliderMos();
        if (null != slideList && slideList.size() > 0) {
            layoutSlder.setVisibility(View.VISIBLE);
            indicatorViewGroup.removeAllViews();
            int size = slideList.size();
            images = new ImageView[size];
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    LogUtil.e("slideList", slideList.get(i).getPicurl());
                    images[i] = new ImageView(getActivity());
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_10);
                    images[i].setLayoutParams(params);
                    if (i == currentPage) {
                        images[i].setBackgroundResource(R.drawable.binner_select);
                    } else {
                        images[i].setBackgroundResource(R.drawable.binner_norml);
                    }
                    indicatorViewGroup.addView(images[i]);
                    indicatorViewGroup.setVisibility(View.VISIBLE);
                }

                // The old timer is shut down first so that repeated slider replies never leave two
                // timers advancing the pager.
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdownNow();
                    scheduledExecutorService = null;
                }
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors
                            .newSingleThreadScheduledExecutor();
                    // 每3秒自动切换一次广告图片
                    scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3,
                            TimeUnit.SECONDS);
                }
            } else {
                indicatorViewGroup.setVisibility(View.GONE);
            }
            bannerAdapter.setData(slideList);
            bannerAdapter.notifyDataSetChanged();
        } else {
            layoutSlder.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the selected dot on and the previously selected dot off. oldPosition starts at 0,
     * matching the dot that updateSlider highlights while currentPage is 0.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (images != null) {
                currentPage = position;
                images[currentPage]
                        .setBackgroundResource(R.drawable.binner_select);
                images[oldPosition].setBackgroundResource(R.drawable.binner_norml);
                oldPosition = currentPage;
                // Syncing currentItem after a manual swipe makes the next automatic step continue
                // from the page the user chose.
                synchronized (bannerViewpager) {
                    currentItem = position;
                }
            }

        }

    }

    /**
     * Runs on the executor thread and only computes the next index. The pager itself is moved
     * through slideHandler so that views are touched on the thread that owns them. For example,
     * with 4 dots and currentItem 3, the next value is (3+1)%4 = 0, so the banner wraps to the
     * first slide.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (bannerViewpager) {
                if (images != null) {
                    currentItem = (currentItem + 1) % images.length;
                    slideHandler.obtainMessage().sendToTarget();
                }
            }
        }

    }

    /**
     * Handles timer ticks on the thread that created the fragment.
     */
    private Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Ticks that arrive while the fragment is not resumed are dropped. The timer keeps
            // running and currentItem keeps advancing meanwhile.
            if (isResumed()) {
                bannerViewpager.setCurrentItem(currentItem);// 切换当前显示的图片
            }
        }
    };

    @Override
    public void login(int clikPos) {
        this.clikPos = clikPos;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The login screen is started through the host activity with request code 124.
        // onActivityResult checks for that same code.
        getActivity().startActivityForResult(intent, 124);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, opens the slide at the remembered position in AppUtility's
        // current slider list.
        if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            HandlerSliderUtil.goSlideView(getActivity(), AppUtility.getSliderMos().getSliderMos().get(clikPos));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking. The page name must match the one passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("BorrowFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BorrowFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it posts no further ticks once the view is gone. rootView is kept and
        // reused by onCreateView.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    /**
     * Each touch on the horizontal strip is also passed to gridRecommend, then handled by the
     * scroll view, whose result is returned. Touches on any other view return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ms = false;
        switch (v.getId()) {
            case R.id.scrollView_book_recommend:
                gridRecommend.onTouchEvent(event);
                ms = hsBookRecommend.onTouchEvent(event);
                break;
        }
        return ms;
    }

}
