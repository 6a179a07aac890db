/*
 * On every broadcast it receives, creates a WeChat SDK API object with no app id and then
 * registers the app id given to registerApp.
 */
package com.renlavan.sdll.mylib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID"); //// 将该app注册到微信
    }
}
