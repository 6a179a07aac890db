// Stand-in for Baidu location com.baidu.location.BDLocationListener (own code, not the vendor's).
package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocationListener: told each position LocationClient finds.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
