// Stand-in for Baidu map com.baidu.mapapi.map.Overlay (own code, not the vendor's).
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for Baidu map's Overlay: something shown on a BaiduMap, with extra data of the app's.
 */
public class Overlay {

	final BaiduMap map;
	private Bundle extraInfo;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	/** Takes this overlay off its map. */
	public void remove() {
		map.removeOverlay(this);
	}
}
