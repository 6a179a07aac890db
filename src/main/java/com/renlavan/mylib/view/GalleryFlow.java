/*
 * init enables static transformations, so Gallery calls getChildStaticTransformation for each
 * child as it draws. That method turns the child's offset from the centre cached in onSizeChanged
 * into a Y rotation. transformImageBitmap then builds a 3D matrix from that rotation with the
 * shared Camera, saved and restored around each use. Negative spacing makes neighbouring items
 * overlap.
 */
package com.renlavan.mylib.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow Gallery: the centre item faces the viewer, items to the sides are turned away and
 * pushed back in proportion to their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/** Largest turn of a side item, in degrees. */
	private int maxRotationAngle = 50;
	/** Largest push back of a side item. */
	private int maxZoom = -120;
	private final Camera camera = new Camera();
	/**
	 * Stays zero until the first onSizeChanged, so every child is treated as off-centre until
	 * then.
	 */
	private int coveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		setSpacing(-20);
	}

	private int getCenterOfCoverflow() {
		// With width 480 and padding 10 on each side: (480 − 20) / 2 + 10 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int rotationAngle = 0;
		if (childCenter != coveflowCenter && childWidth > 0) {
			// The angle grows with the offset in child widths. A child 100 px left of centre with
			// width 200 gives (100 / 200) × 50 = 25 degrees. The sign follows the side, and
			// anything beyond one width is clamped to ±50.
			rotationAngle = (int) (((float) (coveflowCenter - childCenter) / childWidth)
					* maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = rotationAngle < 0 ? -maxRotationAngle : maxRotationAngle;
			}
		}
		transformImageBitmap(child, t, rotationAngle);
		// Returning true makes Gallery apply t to this child.
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		camera.save();
		Matrix imageMatrix = t.getMatrix();
		// A fixed size from the layout params is preferred; match or wrap sizes fall back to the
		// laid-out size.
		int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0
				? child.getLayoutParams().height : child.getHeight();
		int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0
				? child.getLayoutParams().width : child.getWidth();
		int rotation = Math.abs(rotationAngle);
		camera.translate(0.0f, 0.0f, 100.0f);
		// Items away from the centre are pushed back further.
		if (rotation < maxRotationAngle) {
			// Net depth is 100 + (−120 + rotation × 1.5): −20 at 0°, 17.5 at 25°. At 50° this step
			// is skipped, leaving 100.
			float zoomAmount = (float) (maxZoom + (rotation * 1.5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		// Moving the origin to the child's centre and back makes the turn pivot on that centre,
		// not on the left edge.
		imageMatrix.preTranslate(-(width / 2f), -(height / 2f));
		imageMatrix.postTranslate(width / 2f, height / 2f);
		camera.restore();
	}
}
