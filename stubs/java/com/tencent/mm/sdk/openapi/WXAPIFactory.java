// Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.WXAPIFactory (own code, not the vendor's).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. There is no WeChat client here: the API it
 * hands out records the app id that was registered, so tests can read registeredAppId.
 */
public class WXAPIFactory {

	/** The app id of the last registerApp call, null before any. */
	public static volatile String registeredAppId = null;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {
		private String appId;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			// An id given here wins over the one given to createWXAPI.
			this.appId = appId != null ? appId : this.appId;
			registeredAppId = this.appId;
			return this.appId != null;
		}
	}
}
