// Stand-in for Umeng share com.umeng.socialize.weixin.view.WXCallbackActivity (own code, not the vendor's).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's WXCallbackActivity, the screen WeChat opens to hand back the
 * outcome of a share or sign-in. There is no WeChat client here, so there is never an outcome to
 * read: the screen closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
