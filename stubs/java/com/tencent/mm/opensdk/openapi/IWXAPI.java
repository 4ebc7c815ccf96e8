/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.IWXAPI): the handle through which
 * the app registers with WeChat, sends it requests and reads its answers. WXAPIFactory makes it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Returns false when WeChat refuses the request. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in intent to handler; false when intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
