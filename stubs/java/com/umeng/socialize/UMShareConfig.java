/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareConfig): sign-in options.
 */
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    /** true: every getPlatformInfo signs in anew instead of reusing an earlier sign-in. */
    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
