// Stand-in for Baidu map com.baidu.mapapi.map.MapStatus (own code, not the vendor's).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu map's MapStatus: the point a map is centred on and its zoom level (3 to 21,
 * one level doubles the scale).
 */
public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
