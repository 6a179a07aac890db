package com.renlavan.sdll.mylib.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理自己应用的微信回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
