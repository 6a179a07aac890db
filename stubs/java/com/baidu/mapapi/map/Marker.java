// Stand-in for Baidu map com.baidu.mapapi.map.Marker (own code, not the vendor's).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu map's Marker: a picture pinned at a point of a BaiduMap.
 */
public class Marker extends Overlay {

	private LatLng position;
	private final BitmapDescriptor icon;
	private String title;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, String title) {
		super(map);
		this.position = position;
		this.icon = icon;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.changed();
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		map.changed();
	}
}
