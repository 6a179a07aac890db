package com.renlavan.mylib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of adapter items, meant to sit in a HorizontalScrollView. It lays out one
 * child per adapter item and rebuilds them when the adapter's data changes. Item taps are found
 * from the touch events themselves, so the hosting screen can pass on the events its scroll view
 * receives (onTouchEvent) and still get item clicks.
 */
public class GalleryLayout extends LinearLayout {

	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	private float downRawX;
	private float downRawY;
	private boolean tapPossible;
	private final int touchSlop;

	public GalleryLayout(Context context) {
		this(context, null);
	}

	public GalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Existing children are handed to the adapter as convert views, so rebinding reuses them.
	 */
	private void bindViews() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, old, this);
			if (view != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
		}
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			tapPossible = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getRawX() - downRawX) > touchSlop
					|| Math.abs(event.getRawY() - downRawY) > touchSlop) {
				tapPossible = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapPossible) {
				tapPossible = false;
				performItemClickAt(event.getRawX(), event.getRawY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tapPossible = false;
			break;
		}
		return true;
	}

	/**
	 * Screen coordinates are compared, so it does not matter whether the event came to this view
	 * or to its scroll view.
	 */
	private void performItemClickAt(float rawX, float rawY) {
		if (onItemClickListener == null || adapter == null) {
			return;
		}
		int[] location = new int[2];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getLocationOnScreen(location);
			if (rawX >= location[0] && rawX < location[0] + child.getWidth()
					&& rawY >= location[1] && rawY < location[1] + child.getHeight()) {
				onItemClickListener.onItemClick(null, child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
