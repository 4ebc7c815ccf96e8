package com.evlalor.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息：应用启动时读取一次
 */
public class AppInfo {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
    }
}
