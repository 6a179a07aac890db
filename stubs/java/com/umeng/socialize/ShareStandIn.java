// Stand-in for Umeng share's share controller (UMServiceFactory/UMSocialService) (own code, not the vendor's).
package com.umeng.socialize;

import android.graphics.Bitmap;

/**
 * Stand-in for Umeng share's controller (UMServiceFactory / UMSocialService and its share board),
 * not served by any registry. No share board opens and nothing reaches WeChat or any other
 * platform: a share only records what would have been shared, for tests to read.
 */
public class ShareStandIn {

	public static volatile String lastTitle = null;
	public static volatile String lastText = null;
	public static volatile String lastUrl = null;
	/** Address of the picture, when the share names one. */
	public static volatile String lastImageUrl = null;
	/** The picture itself, when the share carries one. */
	public static volatile Bitmap lastImage = null;
	/** Icon resource shown when there is no picture, 0 when none. */
	public static volatile int lastIconRes = 0;
	/** How many shares were made. */
	public static volatile int shareCount = 0;

	/** Shares a picture given by its address. */
	public static synchronized void share(String title, String text, String url, String imageUrl) {
		record(title, text, url, imageUrl, null, 0);
	}

	/** Shares a picture given as a bitmap (may be null) with an icon resource to fall back on. */
	public static synchronized void share(String title, String text, String url, Bitmap image,
			int iconRes) {
		record(title, text, url, null, image, iconRes);
	}

	/** Forgets every share. */
	public static synchronized void reset() {
		record(null, null, null, null, null, 0);
		shareCount = 0;
	}

	private static void record(String title, String text, String url, String imageUrl,
			Bitmap image, int iconRes) {
		lastTitle = title;
		lastText = text;
		lastUrl = url;
		lastImageUrl = imageUrl;
		lastImage = image;
		lastIconRes = iconRes;
		shareCount++;
	}
}
