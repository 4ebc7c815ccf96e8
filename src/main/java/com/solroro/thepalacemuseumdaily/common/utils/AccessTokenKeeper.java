/*
 * Stores the Weibo login's uid, screen name and access token in one SharedPreferences file and
 * rebuilds an Oauth2AccessToken from it. Each method returns early, or with an empty token, when
 * the context is null.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权信息：uid、昵称和 access token 存在本地，下次登录或分享时直接使用。
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_SCREEN_NAME = "screen_name";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token leaves whatever was stored before untouched.
        if (context == null || token == null) {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees them.
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_SCREEN_NAME, token.getScreenName())
                .putString(KEY_ACCESS_TOKEN, token.getAccessToken())
                .apply();
    }

    /**
     * 没有保存过时返回一个空的 token（uid、昵称为空串）。
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = prefs(context);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setScreenName(pref.getString(KEY_SCREEN_NAME, ""));
        // Only these three fields are restored; any other field of the token keeps its constructor
        // default.
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        return token;
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // Removes every key in this preferences file, not only the three written here.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
    }
}
