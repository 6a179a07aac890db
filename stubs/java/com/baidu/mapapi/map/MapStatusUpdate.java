// Stand-in for Baidu map com.baidu.mapapi.map.MapStatusUpdate (own code, not the vendor's).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu map's MapStatusUpdate: a change of a map's centre and/or zoom.
 */
public class MapStatusUpdate {

	/** New centre, or null to keep it. */
	final LatLng target;
	/** New zoom, or NaN to keep it. */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng t = target != null ? target : status.target;
		float z = Float.isNaN(zoom) ? status.zoom : Math.max(3f, Math.min(21f, zoom));
		return new MapStatus(t, z);
	}
}
