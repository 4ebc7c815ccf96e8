/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): makes the IWXAPI
 * handle and plays WeChat's side of a sign-in, as WeChat answers when the user agrees.
 *
 * sendReq(SendAuth.Req) starts the app's own "<package>.wxapi.WXEntryActivity" (the manifest
 * declares it, exported) with the answer in the extras the old SDK's stand-in uses too:
 *   "wx_command"     String  "SendAuth"
 *   "wx_transaction" String  the request's transaction
 *   "wx_errcode"     int     0, the user agreed
 *   "wx_code"        String  a fresh one-time code, which the app's server turns into a user
 *   "wx_state"       String  the request's state, echoed
 * handleIntent reads that answer back, or the old SDK's answer to a shared message ("SendMessageToWX"),
 * and hands it to the handler's onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req) || ((SendAuth.Req) req).scope == null) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent()
                        .setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .putExtra("wx_command", "SendAuth")
                        .putExtra("wx_transaction", req.transaction)
                        .putExtra("wx_errcode", 0)
                        .putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""))
                        .putExtra("wx_state", ((SendAuth.Req) req).state);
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

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String command = intent == null ? null : intent.getStringExtra("wx_command");
                BaseResp resp;
                if ("SendAuth".equals(command)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else if ("SendMessageToWX".equals(command)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.transaction = intent.getStringExtra("wx_transaction");
                resp.errCode = intent.getIntExtra("wx_errcode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
