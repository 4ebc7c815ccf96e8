/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): QQ login and share, answered as QQ
 * answers when the user confirms.
 *
 * login and shareToQQ hand the request to "QQ", which answers the way the QQ app does: with an
 * activity result to the calling activity (request code 11101 for login, 10103 for share) whose
 * Intent carries the response JSON under the extra "qq_response". The activity forwards that
 * result here, through Tencent.onActivityResultData(...) or the older instance onActivityResult(...),
 * and the listener gets onComplete(JSONObject). An activity that forwards nothing hears nothing,
 * as with the real SDK.
 * The login answer holds openid (fixed per app id and package), a fresh access_token and
 * expires_in; the share answer is {"ret":0}. Share parameters QQ would refuse are answered with
 * onError at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final String EXTRA_RESPONSE = "qq_response";
    /** Lifetime QQ gives a login token, in seconds (90 days). */
    private static final String TOKEN_LIFETIME = "7776000";

    private static Tencent sInstance;
    /** Listeners waiting for QQ's answer, by request code. */
    private static final Map<Integer, IUiListener> sPending = new HashMap<>();

    private final QQToken mToken;
    private final Context mApp;

    private Tencent(String appId, Context app) {
        mToken = new QQToken(appId);
        mApp = app;
    }

    /** The user's consent to the privacy terms; the stand-in reads no device data, so nothing waits on it. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    /** One instance per app id and process, so every screen shares the same session. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || !sInstance.mToken.getAppId().equals(appId) || sInstance.mApp != app) {
            sInstance = new Tencent(appId, app);
        }
        return sInstance;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return createInstance(appId, context);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", md5(mToken.getAppId() + ":" + activity.getPackageName()));
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", TOKEN_LIFETIME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, REQUEST_LOGIN, listener, response);
    }

    /** params as QQ reads them: req_type 5 shares the file imageLocalUrl, 1 (default) a link. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String problem = null;
        if (params.getInt("req_type", 1) == 5) {
            String path = params.getString("imageLocalUrl");
            if (path == null || !new File(path).isFile()) {
                problem = "imageLocalUrl is not a readable file: " + path;
            }
        } else if (TextUtils.isEmpty(params.getString("targetUrl")) || TextUtils.isEmpty(params.getString("title"))) {
            problem = "targetUrl and title are required";
        }
        if (problem != null) {
            listener.onError(new UiError(-6, "share parameters rejected", problem));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, REQUEST_QQ_SHARE, listener, response);
    }

    /** Delivers a QQ answer that reached the activity to the given listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(EXTRA_RESPONSE)) {
            return false;
        }
        sPending.remove(requestCode);
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(EXTRA_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "unreadable QQ response", response));
        }
        return true;
    }

    /** Older form: delivers a QQ answer to the listener given with the request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResultData(requestCode, resultCode, data, sPending.get(requestCode));
    }

    public void logout(Context context) {
        mToken.clear();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** QQ's answer: an activity result for requestCode, delivered once the caller's thread is free. */
    private static void answer(final Activity activity, final int requestCode, IUiListener listener, JSONObject response) {
        sPending.put(requestCode, listener);
        final Intent data = new Intent().putExtra(EXTRA_RESPONSE, response.toString());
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

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
