/*
 * Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): the signed-in user's QQ profile.
 * There is no QQ server here, so the profile is made from the session itself: nickname "QQ" plus
 * the first six characters of the open id, and no avatar ("figureurl_qq_2" is empty). Without a
 * valid session the request fails as QQ's server fails it.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Answers on the main thread, as the network reply would. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mToken.isSessionValid()) {
                    listener.onError(new UiError(-1, "session invalid", "login first"));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ" + mToken.getOpenId().substring(0, Math.min(6, mToken.getOpenId().length())));
                    profile.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
