/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareAPI): platform sign-in, answered as
 * the platform app answers when the user agrees.
 *
 * A platform app counts as installed while platformInstalled is true (the default). getPlatformInfo
 * calls onStart at once and, on the main thread afterwards, onComplete(platform, ACTION_GET_PROFILE,
 * data) with data "uid" (fixed per platform and app package), "accessToken" (fresh per sign-in,
 * reused while the config allows it) and "expiration" (ms since the epoch). Without the app it
 * answers onError. Answers go straight to the listener, so onActivityResult has nothing to pass on.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_GET_PROFILE = 2;
    /** Lifetime of a sign-in, in ms (90 days). */
    private static final long TOKEN_LIFETIME = 90L * 24 * 60 * 60 * 1000;

    /** Whether the platform apps are on this device. */
    public static boolean platformInstalled = true;

    private static UMShareAPI sInstance;

    private final Context mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<SHARE_MEDIA, Map<String, String>> mSignIns = new EnumMap<>(SHARE_MEDIA.class);
    private UMShareConfig mConfig = new UMShareConfig();

    private UMShareAPI(Context app) {
        mApp = app;
    }

    /** One instance per process. */
    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new UMShareAPI(app);
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-ins answer the listener directly; no result is waiting here.
    }

    /** Drops answers not yet delivered, as the calling screen goes away. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platformInstalled;
    }

    public void setShareConfig(UMShareConfig config) {
        mConfig = config;
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!platformInstalled) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " app is not installed"));
                    return;
                }
                Map<String, String> data = mSignIns.get(platform);
                if (data == null || mConfig.needAuthOnGetUserInfo
                        || Long.parseLong(data.get("expiration")) <= System.currentTimeMillis()) {
                    data = new HashMap<>();
                    data.put("uid", UUID.nameUUIDFromBytes((platform + ":" + activity.getPackageName()).getBytes()).toString());
                    data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
                    data.put("expiration", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME));
                    mSignIns.put(platform, data);
                }
                listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(data));
            }
        });
    }
}
