package com.renlavan.sdll.mylib.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose rows can be swiped sideways to uncover actions, with a "load more" footer.
 * <p>
 * Swiping: a row that contains a view with the id "front" (over one with the id "back") can be
 * dragged left; let go past half the back view's width it stays open, otherwise it closes. Only
 * one row is open at a time. A SwipeListViewListener hears the openings, closings, moves and taps
 * on the front and back views, list changes and reaching the first or last row. Rows without a
 * front view do not swipe.
 * <p>
 * Loading: setOnBottomListener adds the footer. Scrolling to the end (or tapping the footer)
 * starts loading once and calls the listener; the screen calls onBottomComplete when the load is
 * done, which makes the footer ready again.
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener swipeListViewListener;
	private OnScrollListener userScrollListener;

	// ---- bottom loading
	private View.OnClickListener onBottomListener;
	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean isOnBottomLoading = false;

	// ---- swiping
	private final int touchSlop;
	private final int frontId;
	private final int backId;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFrontView;
	private float downFrontStart;
	private boolean swiping = false;
	private int openedPosition = INVALID_POSITION;
	private View openedFrontView;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeOpenedItem(false);
			if (swipeListViewListener != null) {
				swipeListViewListener.onListChanged();
			}
		}
	};
	private ListAdapter observedAdapter;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		frontId = context.getResources().getIdentifier("front", "id", context.getPackageName());
		backId = context.getResources().getIdentifier("back", "id", context.getPackageName());
		super.setOnScrollListener(innerScrollListener);
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.swipeListViewListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		closeOpenedItem(false);
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	/**
	 * The given listener is called as well as the list's own, which watches for the bottom.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.userScrollListener = listener;
	}

	// ------------------------------------------------------------ bottom loading

	/**
	 * Sets what runs when the list reaches its end, and shows the "load more" footer.
	 */
	public void setOnBottomListener(View.OnClickListener listener) {
		this.onBottomListener = listener;
		if (footerView == null) {
			createFooter();
			addFooterView(footerView, null, false);
		}
	}

	private void createFooter() {
		Context context = getContext();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(padding, padding, padding, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerView.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footerText.setTextColor(Color.GRAY);
		footerText.setPadding(padding, 0, 0, 0);
		footerText.setText("加载更多");
		footerView.addView(footerText);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
	}

	private void onBottom() {
		if (onBottomListener == null || isOnBottomLoading) {
			return;
		}
		isOnBottomLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("加载中…");
		onBottomListener.onClick(footerView);
	}

	/**
	 * Ends a load started at the bottom, so the next time the end is reached loads again.
	 */
	public void onBottomComplete() {
		isOnBottomLoading = false;
		if (footerView != null) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("加载更多");
		}
	}

	private final OnScrollListener innerScrollListener = new OnScrollListener() {
		private int lastState = SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != SCROLL_STATE_IDLE) {
				closeOpenedItem(true);
			} else if (lastState != SCROLL_STATE_IDLE && getCount() > 0
					&& getLastVisiblePosition() == getCount() - 1) {
				// Only a scroll by the user that ends at the last row loads more.
				onBottom();
			}
			lastState = scrollState;
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (swipeListViewListener != null && totalItemCount > 0) {
				if (firstVisibleItem == 0 && visibleItemCount > 0) {
					swipeListViewListener.onFirstListItem();
				}
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					swipeListViewListener.onLastListItem();
				}
			}
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
	};

	// ------------------------------------------------------------ swiping

	private View findRowChild(View row, int id) {
		return id == 0 || row == null ? null : row.findViewById(id);
	}

	/**
	 * How far the front view opens: the back view's width, else a third of the row.
	 */
	private int getOpenOffset(View row) {
		View back = findRowChild(row, backId);
		if (back != null && back.getWidth() > 0) {
			return back.getWidth();
		}
		return row == null ? 0 : row.getWidth() / 3;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startSwipeTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipeStart(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startSwipeTracking(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		downPosition = pointToPosition((int) downX, (int) downY);
		downFrontView = null;
		if (downPosition != INVALID_POSITION && frontId != 0) {
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			downFrontView = findRowChild(row, frontId);
			if (downFrontView != null) {
				downFrontStart = downFrontView.getTranslationX();
			}
		}
		if (openedPosition != INVALID_POSITION && openedPosition != downPosition) {
			closeOpenedItem(true);
		}
	}

	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (downFrontView == null) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
			swiping = true;
			requestDisallowInterceptTouchEvent(true);
			if (swipeListViewListener != null) {
				if (downFrontStart == 0) {
					swipeListViewListener.onStartOpen(downPosition, MotionEvent.ACTION_MOVE, dx > 0);
				} else {
					swipeListViewListener.onStartClose(downPosition, dx > 0);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startSwipeTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipeStart(ev)) {
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				int max = getOpenOffset(row);
				float x = downFrontStart + ev.getX() - downX;
				// The front view moves left only, and no further than the open offset.
				x = Math.max(-max, Math.min(0, x));
				downFrontView.setTranslationX(x);
				if (swipeListViewListener != null) {
					swipeListViewListener.onMove(downPosition, x);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				finishSwipe();
				return true;
			}
			if (handleRowTap(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				finishSwipe();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void finishSwipe() {
		swiping = false;
		View row = getChildAt(downPosition - getFirstVisiblePosition());
		int max = getOpenOffset(row);
		if (downFrontView == null) {
			return;
		}
		if (-downFrontView.getTranslationX() > max / 2f) {
			openItem(downPosition, downFrontView, max);
		} else {
			downFrontView.animate().translationX(0).setDuration(200).start();
			if (openedPosition == downPosition) {
				openedPosition = INVALID_POSITION;
				openedFrontView = null;
			}
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(downPosition, true);
			}
		}
	}

	private void openItem(int position, View front, int offset) {
		front.animate().translationX(-offset).setDuration(200).start();
		openedPosition = position;
		openedFrontView = front;
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, false);
		}
	}

	/**
	 * A tap on an opened row's back view, or on a row's front view, goes to the listener.
	 */
	private boolean handleRowTap(MotionEvent ev) {
		if (swipeListViewListener == null || downPosition == INVALID_POSITION
				|| Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
			return false;
		}
		if (openedPosition == downPosition && openedFrontView != null) {
			float frontLeft = openedFrontView.getTranslationX() + openedFrontView.getWidth();
			if (ev.getX() >= frontLeft) {
				swipeListViewListener.onClickBackView(downPosition);
				return true;
			}
		}
		if (downFrontView != null) {
			swipeListViewListener.onClickFrontView(downPosition);
		}
		return false;
	}

	/**
	 * Closes the open row, if any.
	 */
	public void closeOpenedItem(boolean animate) {
		if (openedPosition == INVALID_POSITION || openedFrontView == null) {
			return;
		}
		if (animate) {
			openedFrontView.animate().translationX(0).setDuration(200).start();
		} else {
			openedFrontView.setTranslationX(0);
		}
		int position = openedPosition;
		openedPosition = INVALID_POSITION;
		openedFrontView = null;
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, true);
		}
	}
}
