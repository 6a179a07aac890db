// Stand-in for Baidu location com.baidu.location.BDLocation (own code, not the vendor's).
package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocation (Baidu LBS SDK, not served by any registry): a
 * position in degrees.
 */
public class BDLocation {

	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
