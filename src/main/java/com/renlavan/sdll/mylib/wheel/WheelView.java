package com.renlavan.sdll.mylib.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renlavan.sdll.mylib.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel. It draws the visible items its WheelViewAdapter gives, with the
 * current item in the middle between two lines. Dragging scrolls it, a fling keeps it turning,
 * and it always comes to rest on a whole item. Changing listeners hear every change of the
 * current item, scrolling listeners the start and end of a scroll, and clicked listeners a tap on
 * an item away from the middle. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	/** Visible items, default 5 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Smallest item height, in dp */
	private static final int MIN_ITEM_HEIGHT_DP = 36;
	/** Duration of the move to a whole item, in ms */
	private static final int JUSTIFY_DURATION = 300;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private boolean isCyclic = false;

	private WheelViewAdapter viewAdapter;

	/** Pixels the items are moved from their rest position; positive moves them down. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isJustifying;

	private final Scroller scroller;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private float downTouchY;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	/** Item views handed back to the adapter for reuse on the next draw */
	private final LinkedList<View> recycledItems = new LinkedList<View>();
	private final LinkedList<View> recycledEmptyItems = new LinkedList<View>();

	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint.setColor(0xFFB0B0B0);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
		int[] shadowColors = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	// ------------------------------------------------------------ adapter and items

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Shows the items of the given adapter. The current index is kept; callers set it again.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		recycledItems.clear();
		recycledEmptyItems.clear();
		invalidateWheel();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	/**
	 * Sets how many items show at once; an odd number keeps the current item in the middle.
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item. An index out of range wraps on a cyclic wheel and is ignored
	 * otherwise. With animated, the wheel scrolls there; without, it jumps and the changing
	 * listeners are told at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				int scroll = count + Math.min(index, currentItem) - Math.max(index, currentItem);
				if (scroll < Math.abs(itemsToScroll)) {
					itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
				}
			}
			scroll(itemsToScroll, JUSTIFY_DURATION);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * Scrolls the wheel by the given number of items.
	 */
	public void scroll(int itemsToScroll, int time) {
		int distance = itemsToScroll * getItemHeight() + scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		startScrolling();
		isJustifying = true;
		// Moving to later items moves the items up, so the offset delta is negative.
		scroller.startScroll(0, 0, 0, -distance, time);
		postInvalidateOnAnimation();
	}

	private void invalidateWheel() {
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	// ------------------------------------------------------------ listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	// ------------------------------------------------------------ measuring and drawing

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				MIN_ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
		int height = minHeight;
		if (getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(minHeight, item.getMeasuredHeight());
			}
		}
		itemHeight = height;
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// The widest of the first items decides the wrapped width.
			int maxWidth = 0;
			int count = Math.min(getItemsCount(), 50);
			for (int i = 0; i < count; i++) {
				View item = viewAdapter.getItem(i, null, null);
				if (item != null) {
					item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
				}
			}
			width = maxWidth + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight();
		int itemH = getItemHeight();
		int centerTop = (height - itemH) / 2;

		if (getItemsCount() > 0 && width > 0) {
			LinkedList<View> usedItems = new LinkedList<View>();
			LinkedList<View> usedEmptyItems = new LinkedList<View>();
			int half = visibleItems / 2 + 2;
			for (int i = -half; i <= half; i++) {
				int top = centerTop + i * itemH + scrollingOffset;
				if (top + itemH < 0 || top > height) {
					continue;
				}
				View item = getItemView(currentItem + i, usedItems, usedEmptyItems);
				if (item == null) {
					continue;
				}
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemH, MeasureSpec.EXACTLY));
				item.layout(0, 0, width, itemH);
				int save = canvas.save();
				canvas.translate(getPaddingLeft(), top);
				item.draw(canvas);
				canvas.restoreToCount(save);
			}
			recycledItems.addAll(usedItems);
			recycledEmptyItems.addAll(usedEmptyItems);
		}

		// Lines above and below the current item
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemH, getWidth(), centerTop + itemH, linePaint);
		// The outer items fade out
		int shadowHeight = Math.max(0, centerTop);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, getWidth(), height);
		bottomShadow.draw(canvas);
	}

	/**
	 * The view for an index, reusing a recycled one. An index outside the items gets an empty
	 * item, or wraps on a cyclic wheel.
	 */
	private View getItemView(int index, List<View> usedItems, List<View> usedEmptyItems) {
		int count = getItemsCount();
		if (isCyclic && count > 0) {
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		if (index < 0 || index >= count) {
			View cached = recycledEmptyItems.poll();
			View empty = viewAdapter.getEmptyItem(cached, null);
			if (empty != null) {
				usedEmptyItems.add(empty);
			}
			return empty;
		}
		View cached = recycledItems.poll();
		View item = viewAdapter.getItem(index, cached, null);
		if (item != null) {
			usedItems.add(item);
		}
		return item;
	}

	// ------------------------------------------------------------ touch and scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			downTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!isScrollingPerformed && Math.abs(y - downTouchY) < touchSlop) {
				break;
			}
			startScrolling();
			int delta = (int) (y - lastTouchY);
			if (delta != 0) {
				lastTouchY = y;
				doScroll(delta);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!isScrollingPerformed) {
				handleTap(event.getY());
			} else {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > minFlingVelocity) {
					lastScrollY = 0;
					isJustifying = false;
					scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2,
							Integer.MAX_VALUE / 2);
					postInvalidateOnAnimation();
				} else {
					justify();
				}
			}
			recycleVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				justify();
			}
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * A tap on an item other than the middle one tells the clicked listeners and scrolls to it.
	 */
	private void handleTap(float y) {
		int distance = (int) y - getHeight() / 2;
		int itemH = getItemHeight();
		int items = (distance + (distance > 0 ? itemH / 2 : -itemH / 2)) / itemH;
		if (items == 0) {
			return;
		}
		int index = currentItem + items;
		int count = getItemsCount();
		if (isCyclic) {
			while (index < 0) {
				index += count;
			}
			index %= count;
		} else if (index < 0 || index >= count) {
			return;
		}
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, index);
		}
		setCurrentItem(index, true);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels. Each whole item passed makes the next one current (and
	 * tells the changing listeners); the rest stays in scrollingOffset. A wheel that is not
	 * cyclic stops at its first and last items, with at most half an item of overscroll.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemH = getItemHeight();
		int count = scrollingOffset / itemH;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();

		int fixPos = scrollingOffset % itemH;
		if (Math.abs(fixPos) <= itemH / 2) {
			fixPos = 0;
		}
		if (isCyclic && itemsCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemsCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}

		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset - count * itemH;

		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > itemH / 2) {
				scrollingOffset = itemH / 2;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemH / 2) {
				scrollingOffset = -itemH / 2;
			}
		}
		invalidate();
	}

	/**
	 * Scrolls the rest of the way to a whole item.
	 */
	private void justify() {
		lastScrollY = 0;
		if (Math.abs(scrollingOffset) > 1) {
			isJustifying = true;
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			postInvalidateOnAnimation();
		} else {
			scrollingOffset = 0;
			isJustifying = false;
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.isFinished()) {
			return;
		}
		scroller.computeScrollOffset();
		int currY = scroller.getCurrY();
		int delta = currY - lastScrollY;
		lastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		if (scroller.isFinished()) {
			if (isJustifying) {
				isJustifying = false;
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			postInvalidateOnAnimation();
		}
	}
}
