package com.renlavan.mylib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Bitmap effects for the cover gallery of "my study".
 */
public class BitmapUtil {

	/** Gap between a cover and its reflection, in pixels. */
	private static final int REFLECTION_GAP = 4;

	/**
	 * The picture with a fading mirror image of its lower half beneath it; null for no picture.
	 */
	public static Bitmap createReflectedBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int reflectionHeight = height / 2;
		if (width <= 0 || reflectionHeight <= 0) {
			return src;
		}

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, height + REFLECTION_GAP, 0, result.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + REFLECTION_GAP, width, result.getHeight(), paint);
		reflection.recycle();
		return result;
	}
}
