/*
 * Draws the image through a clip path that onDraw rebuilds on every draw from the area inside the
 * padding, so scaling and the bitmap itself stay with ImageView. The path and rect fields are
 * reused across draws rather than allocated each frame.
 */
package com.renlavan.mylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners. The corner radius is half the shorter side, so a square view
 * shows a round photo.
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A view with no size has nothing to clip, so the plain draw runs.
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Example: an inner area of 200 x 120 gives a radius of 60, so both short sides become
		// half circles.
		float radius = Math.min(rect.width(), rect.height()) / 2f;
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so later drawing on the shared canvas is
		// not clipped.
		canvas.restoreToCount(save);
	}
}
