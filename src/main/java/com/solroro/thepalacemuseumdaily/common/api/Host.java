/*
 * Selects a release or debug base URL by one static flag: debug() sets it and builds the version
 * path, and host() returns the matching base. The system property "api.base", when set, replaces
 * both (e.g. the backend stand-in on this machine).
 */
package com.solroro.thepalacemuseumdaily.common.api;

import android.util.Log;

public class Host {
    protected static final String HOST_RELEASE = "https://service.example";
    protected static final String HOST_DEBUG = "http://staging.example";
    public static final String HOST_SHARE = "https://share.example";
    private static boolean IS_DEBUG;
    public static String VERSION_PATH = "/gugong/mrgg/getAndroidVersion";

    /**
     * Prepends the chosen host to VERSION_PATH, so VERSION_PATH holds a full URL only after this
     * call.
     */
    public static void debug(boolean debug) {
        IS_DEBUG = debug;
        if (IS_DEBUG) {
            VERSION_PATH = System.getProperty("api.base", HOST_DEBUG) + VERSION_PATH;
        } else {
            VERSION_PATH = System.getProperty("api.base", HOST_RELEASE) + VERSION_PATH;
        }
    }

    public static String host() {
        if (IS_DEBUG) {
            Log.e("debug=", HOST_DEBUG);
            return System.getProperty("api.base", HOST_DEBUG);
        } else {
            Log.e("not debug=", HOST_RELEASE);
            return System.getProperty("api.base", HOST_RELEASE);
        }
    }
}
