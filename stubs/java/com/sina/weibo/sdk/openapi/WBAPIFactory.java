/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.openapi.WBAPIFactory): makes the IWBAPI handle and
 * plays the Weibo app's side, answering as Weibo does when the user agrees.
 *
 * authorize and shareMessage are answered the way the Weibo app answers: with an activity result
 * (RESULT_OK) to the calling activity, request code 32973 for sign-in and 10001 for sharing. The
 * activity forwards it to authorizeCallback (which calls the WbAuthListener given to authorize) or
 * to doResultIntent (which calls the WbShareCallback given there); other results are ignored.
 * A sign-in carries uid (fixed per app key and package), screen name "weibo_<uid>" and a fresh
 * access token. A share succeeds when the message has content and each part it has is complete
 * (image bytes, link URL); otherwise it is answered with an error.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.lang.reflect.Method;
import java.util.UUID;

public class WBAPIFactory {

    private static final int REQUEST_AUTH = 32973;
    private static final int REQUEST_SHARE = 10001;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo mAuthInfo;
            private WbAuthListener mAuthListener;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                mAuthInfo = authInfo;
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                // The stand-in writes no log.
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                mAuthListener = listener;
                String appKey = mAuthInfo == null ? "" : mAuthInfo.getAppKey();
                long uid = UUID.nameUUIDFromBytes((appKey + ":" + activity.getPackageName()).getBytes())
                        .getMostSignificantBits() & Long.MAX_VALUE;
                answer(activity, REQUEST_AUTH, new Intent()
                        .putExtra("wb_uid", String.valueOf(uid))
                        .putExtra("wb_screen_name", "weibo_" + uid)
                        .putExtra("wb_access_token", UUID.randomUUID().toString().replace("-", "")));
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_AUTH || mAuthListener == null) {
                    return;
                }
                WbAuthListener listener = mAuthListener;
                mAuthListener = null;
                if (resultCode != Activity.RESULT_OK || data == null) {
                    listener.onCancel();
                    return;
                }
                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setUid(data.getStringExtra("wb_uid"));
                token.setScreenName(data.getStringExtra("wb_screen_name"));
                token.setAccessToken(data.getStringExtra("wb_access_token"));
                listener.onComplete(token);
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                String problem = null;
                if (message.textObject == null && message.imageObject == null && message.mediaObject == null) {
                    problem = "empty message";
                } else if (message.imageObject != null && message.imageObject.imageData == null) {
                    problem = "image has no data";
                } else if (message.mediaObject != null && TextUtils.isEmpty(message.mediaObject.actionUrl)) {
                    problem = "link has no URL";
                }
                answer(activity, REQUEST_SHARE, new Intent()
                        .putExtra("wb_share_errcode", problem == null ? 0 : -1)
                        .putExtra("wb_share_errmsg", problem));
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (data == null || !data.hasExtra("wb_share_errcode")) {
                    return;
                }
                int code = data.getIntExtra("wb_share_errcode", 0);
                if (code == 0) {
                    callback.onComplete();
                } else {
                    callback.onError(new UiError(code, data.getStringExtra("wb_share_errmsg"), null));
                }
            }
        };
    }

    /** Weibo's answer: an activity result for requestCode, delivered once the caller's thread is free. */
    private static void answer(final Activity activity, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
