package com.renlavan.sdll.mylib;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The application: made once per process, it sets up the image loader every screen uses and
 * the Baidu location client. currentLocation holds the last position found (0, 0 until one
 * arrives); the screens send it with nearby searches.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	/** Last position found; never null. */
	public static BDLocation currentLocation = new BDLocation();

	/** Location client; the main screen sets its options and starts it (MyActivity.setLocationOption). */
	public static LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					currentLocation = location;
				}
			}
		});
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static double getLatitude() {
		return currentLocation == null ? 0 : currentLocation.getLatitude();
	}

	public static double getLongitude() {
		return currentLocation == null ? 0 : currentLocation.getLongitude();
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
