/*
 * Classifies the device as a tall full-screen display when the ratio of its real display's long
 * side to its short side is at least 1.97. It reports the result through the NotchCallback before
 * returning it.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.solroro.thepalacemuseumdaily.common.interfaces.NotchCallback;

public class CutoutUtil {
    private static Boolean mIsAllScreenDevice = false;

    public static boolean getNotchParams(Activity activity, NotchCallback notchCallback) {
        // Reset on every call, so an earlier result does not carry into this one; the field is
        // static and shared by all callers.
        mIsAllScreenDevice = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mIsAllScreenDevice = false;
        } else {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();

                Point point = new Point();
                display.getRealSize(point);

                float width;
                float height;
                // Sorting the sides makes the result independent of orientation: 2340x1080 and
                // 1080x2340 both give 2340/1080 ≈ 2.17, which passes, while 1920/1080 ≈ 1.78 does
                // not.
                if (point.x < point.y) {
                    width = (float) point.x;
                    height = (float) point.y;
                } else {
                    width = (float) point.y;
                    height = (float) point.x;
                }

                // 长宽比达到 1.97 视为全面屏
                if (height / width >= 1.97F) {
                    mIsAllScreenDevice = true;
                }
            }
        }

        notchCallback.isNotch(mIsAllScreenDevice);
        return mIsAllScreenDevice;
    }
}
