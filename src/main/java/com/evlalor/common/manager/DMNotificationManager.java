/*
 * Keeps a static list of notification ids passed to add, so that clear can cancel only those
 * notifications through the system notification service and then forget them.
 */
package com.evlalor.common.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.evlalor.common.BaseApp;

import java.util.ArrayList;

/**
 * 管理存入到通知栏中的通知, 可以根据具体的需要选择性的管理
 */
public class DMNotificationManager {
    private static ArrayList<Integer> NOTIFICATION_IDS = new ArrayList<Integer>();

    public static void add(int id) {
        if (NOTIFICATION_IDS == null) {
            NOTIFICATION_IDS = new ArrayList<>();
        }
        NOTIFICATION_IDS.add(id);
    }

    public static void clear() {
        if (NOTIFICATION_IDS != null) {
            // Duplicate ids are kept, so one id may be cancelled more than once; notifications
            // never passed to add are left alone.
            for (int id : NOTIFICATION_IDS) {
                NotificationManager mNM = (NotificationManager) BaseApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(id);
            }
            NOTIFICATION_IDS.clear();
        }
    }
}
