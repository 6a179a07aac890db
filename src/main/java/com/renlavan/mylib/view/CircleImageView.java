/*
 * onDraw clips the canvas to a circle centred in the padded content area, then lets ImageView
 * draw. The picture itself is left unchanged, and only the pixels outside the circle are cut away.
 */
package com.renlavan.mylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the largest circle that fits the view, as used for
 * head portraits.
 */
public class CircleImageView extends ImageView {

	/**
	 * One path is reused and reset on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or when padding leaves no room, the view draws unclipped.
		if (width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// For a 100×60 content area the radius is 30, centred at the middle of that area.
		float radius = Math.min(width, height) / 2f;
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				radius, Path.Direction.CW);
		// Saving and restoring keeps the clip to this view's own drawing.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
