// Stand-in for Baidu location com.baidu.location.LocationClient (own code, not the vendor's).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu location's LocationClient. There is no positioning service here: the
 * position is a setting, the system properties stub.latitude and stub.longitude (degrees),
 * defaulting to Jinan, China (36.66, 117.02). start() and requestLocation() hand that position
 * to the registered listeners on the main thread, as the SDK does; getLastKnownLocation()
 * answers it at once.
 */
public class LocationClient {

	public static final double DEFAULT_LATITUDE = 36.66;
	public static final double DEFAULT_LONGITUDE = 117.02;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	/** The context is not needed: the position comes from the settings. */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a fix; it reaches the listeners on the main thread. Does nothing unless started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = getLastKnownLocation();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener l : copy) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	/** The position from the settings, read anew on each call. */
	public BDLocation getLastKnownLocation() {
		return new BDLocation(setting("stub.latitude", DEFAULT_LATITUDE),
				setting("stub.longitude", DEFAULT_LONGITUDE));
	}

	private static double setting(String name, double def) {
		String v = System.getProperty(name);
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
