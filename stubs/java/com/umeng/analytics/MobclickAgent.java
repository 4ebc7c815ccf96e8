/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The served AAR
 * (com.umeng.umsdk:common) carries class files without stack maps, which a JVM refuses to load.
 * Analytics stays off until the SDK is initialised with an app key, which the app never does, so
 * page, event and sign-in reports are accepted and dropped, as the real agent drops them then.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }
}
