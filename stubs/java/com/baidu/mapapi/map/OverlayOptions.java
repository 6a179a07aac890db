// Stand-in for Baidu map com.baidu.mapapi.map.OverlayOptions (own code, not the vendor's).
package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's OverlayOptions: the description of something to put on a map, which
 * BaiduMap.addOverlay turns into an Overlay.
 */
public abstract class OverlayOptions {

	abstract Overlay createOverlay(BaiduMap map);
}
