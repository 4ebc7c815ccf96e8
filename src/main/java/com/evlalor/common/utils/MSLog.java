package com.evlalor.common.utils;

import android.util.Log;

/**
 * 日志管理器：只输出不低于所设级别的日志
 */
public class MSLog {
    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }
}
