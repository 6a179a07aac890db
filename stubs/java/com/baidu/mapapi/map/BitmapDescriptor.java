// Stand-in for Baidu map com.baidu.mapapi.map.BitmapDescriptor (own code, not the vendor's).
package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's BitmapDescriptor: the picture of a marker, here the drawable resource
 * it comes from.
 */
public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
