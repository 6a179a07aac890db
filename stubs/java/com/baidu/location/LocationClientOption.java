// Stand-in for Baidu location com.baidu.location.LocationClientOption (own code, not the vendor's).
package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption: the options of a LocationClient. The
 * stand-in client keeps them but its position always comes from its settings.
 */
public class LocationClientOption {

	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	/** Coordinate system of the answers, e.g. "bd09ll". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Milliseconds between fixes; below 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
