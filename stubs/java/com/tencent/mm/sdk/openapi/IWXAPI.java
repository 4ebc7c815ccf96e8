/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the handle through which the
 * app registers with WeChat and sends it requests. WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Returns false when WeChat is absent or refuses the request as incomplete. */
    boolean sendReq(BaseReq req);
}
