// Stand-in for Baidu map com.baidu.mapapi.map.BaiduMap (own code, not the vendor's).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Baidu map's BaiduMap, the map a MapView shows. It keeps the overlays added to it
 * (getOverlays lists them, as the SDK has no such call) and its centre and zoom; MapView draws
 * the markers from them. No map tiles are loaded.
 */
public class BaiduMap {

	/** Called when a marker is tapped; true when the tap was handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(36.66, 117.02), 12f);
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		changed();
		return overlay;
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** Takes every overlay off the map. */
	public void clear() {
		overlays.clear();
		changed();
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		changed();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * Hands a tap on marker to the listener, as a tap on the map does. False when there is no
	 * listener or the marker is not on this map.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener == null || !overlays.contains(marker)) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			changed();
		}
	}

	void changed() {
		if (view != null) {
			view.postInvalidate();
		}
	}
}
