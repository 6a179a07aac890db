package com.renlavan.mylib.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renlavan.sdll.mylib.R;

/**
 * Display options shared by every book cover and picture shown through ImageLoader: cached in
 * memory and on disk, with the "no image" picture while loading and on failure.
 */
public class ImageLoadUtils {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_img)
					.showImageForEmptyUri(R.drawable.no_img)
					.showImageOnFail(R.drawable.no_img)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
