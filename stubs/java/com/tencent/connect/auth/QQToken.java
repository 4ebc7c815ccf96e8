/*
 * Stand-in for the QQ open SDK (com.tencent.connect.auth): the session of one app id, that is the
 * access token, its expiry and the user's open id.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String mAppId;
    private String mAccessToken;
    private String mOpenId;
    private long mExpiresAt;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, as QQ reports it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }

    /** Forgets the session. */
    public void clear() {
        mAccessToken = null;
        mOpenId = null;
        mExpiresAt = 0;
    }
}
