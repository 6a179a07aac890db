/*
 * WeChat callback entry point; all behavior comes from Umeng's WXCallbackActivity.
 */
package com.renlavan.sdll.mylib.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
