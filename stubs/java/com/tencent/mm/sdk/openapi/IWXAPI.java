// Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.IWXAPI (own code, not the vendor's).
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's IWXAPI (libammsdk, not served by any registry). Only the
 * member the app calls. WXAPIFactory hands out the implementation.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; answers whether it was accepted. */
	boolean registerApp(String appId);
}
