package com.renlavan.sdll.mylib.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows "current page/total pages" in a TextView while a paged list scrolls, and hides it a moment
 * after the list stops. The current page is the page of the last visible data row; header rows of
 * the list (such as a pull-to-refresh header) are not counted. Nothing shows until the screen has
 * set the page size and the total pages.
 */
public class PageScrollListViewListener implements AbsListView.OnScrollListener {

	/** Time the page info stays after scrolling stops, in ms */
	private static final long HIDE_DELAY = 1500;

	private TextView pageInfo;
	/** Number shown for the first page */
	private int firstPage = 1;
	/** Rows per page */
	private int pageCounts;
	private int totalCounts;
	private int totalPages;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			pageInfo.setVisibility(View.GONE);
		}
	};

	public PageScrollListViewListener(TextView pageInfo) {
		this.pageInfo = pageInfo;
		if (pageInfo != null) {
			pageInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * @param firstPage the number shown for the first page
	 */
	public PageScrollListViewListener(TextView pageInfo, int firstPage) {
		this(pageInfo);
		this.firstPage = firstPage;
	}

	public void setPageCounts(int pageCounts) {
		this.pageCounts = pageCounts;
	}

	public void setTotalCounts(int totalCounts) {
		this.totalCounts = totalCounts;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (pageInfo == null) {
			return;
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			pageInfo.removeCallbacks(hideRunnable);
			pageInfo.postDelayed(hideRunnable, HIDE_DELAY);
		} else if (pageCounts > 0 && totalPages > 0) {
			pageInfo.removeCallbacks(hideRunnable);
			pageInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (pageInfo == null || pageCounts <= 0 || totalPages <= 0 || visibleItemCount == 0) {
			return;
		}
		int headers = 0;
		int footers = 0;
		if (view instanceof ListView) {
			headers = ((ListView) view).getHeaderViewsCount();
			footers = ((ListView) view).getFooterViewsCount();
		}
		int dataCount = totalItemCount - headers - footers;
		if (totalCounts > 0) {
			dataCount = Math.min(dataCount, totalCounts);
		}
		if (dataCount <= 0) {
			return;
		}
		int lastVisible = firstVisibleItem + visibleItemCount - 1 - headers;
		lastVisible = Math.max(0, Math.min(lastVisible, dataCount - 1));
		int currentPage = lastVisible / pageCounts + firstPage;
		int lastPage = totalPages + firstPage - 1;
		if (currentPage > lastPage) {
			currentPage = lastPage;
		}
		pageInfo.setText(currentPage + "/" + lastPage);
	}
}
