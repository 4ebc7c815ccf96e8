/*
 * Handles a broadcast by passing it to the push auto-track helper, then creates a WeChat API
 * instance and registers the app id with it. No state is kept between broadcasts.
 */
package com.solroro.thepalacemuseumdaily.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    public AppRegister() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
