/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the IWXAPI
 * handle and plays WeChat's side.
 *
 * WeChat counts as installed while wxAppInstalled is true (the default). sendReq then answers as
 * WeChat does after the user sends the message: it starts the app's own
 * "<package>.wxapi.WXEntryActivity" (which the manifest must declare, exported) with an Intent
 * carrying the answer in these extras:
 *   "wx_command"     String  the request's name, "SendMessageToWX"
 *   "wx_transaction" String  the request's transaction
 *   "wx_errcode"     int     0, the request went through
 * Without WeChat, or with an incomplete request, sendReq returns false and nothing is started.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    /** Whether WeChat is on this device. */
    public static boolean wxAppInstalled = true;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return wxAppInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String command = req.command();
                if (!wxAppInstalled || command == null) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent()
                        .setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .putExtra("wx_command", command)
                        .putExtra("wx_transaction", req.transaction)
                        .putExtra("wx_errcode", 0);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(answer);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
