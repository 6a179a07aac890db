// Stand-in for Baidu map com.baidu.mapapi.map.BitmapDescriptorFactory (own code, not the vendor's).
package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's BitmapDescriptorFactory. MapView loads the resource when it draws.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
