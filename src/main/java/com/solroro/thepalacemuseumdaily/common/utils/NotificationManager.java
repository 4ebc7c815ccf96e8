/*
 * Tracks two notification counts: a total fetched from the server and an unread count read from a
 * local database. Either change is announced to registered listeners on the UI thread. A lazily
 * created singleton owns both counts and the listener list. Receiving a notification id stores it
 * locally, refreshes both counts and saves the id in shared preferences. If the app is in front on
 * an ordinary screen, it then fetches that notification and opens it in a dialog activity.
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.manager.SharePreferenceManager;
import com.solroro.thepalacemuseumdaily.LaunchAction;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.business.guide.v3.GuideActionV3;
import com.solroro.thepalacemuseumdaily.business.notification.NotificationDialogAction;
import com.solroro.thepalacemuseumdaily.common.api.Api;
import com.solroro.thepalacemuseumdaily.common.db.NotificationDataDal;
import com.solroro.thepalacemuseumdaily.model.bean.Notification;
import com.solroro.thepalacemuseumdaily.model.response.NotificationCountResp;
import com.solroro.thepalacemuseumdaily.model.response.NotificationListResp;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class NotificationManager {
    public interface NotificationCountChangedListener {

        void onNotificationCountChanged();

        void onUnreadCountChanged();

    }

    /**
     * Volatile so the double-checked locking in get() never hands another thread a partly built
     * instance.
     */
    private static volatile NotificationManager sInstance;
    private int mNotificationCount = 0;
    private int mUnreadCount = 0;

    /**
     * Guarded by this object's lock; readers get a copy through getCountChangedListeners, so
     * callbacks can add or remove listeners while a dispatch is looping.
     */
    private List<NotificationCountChangedListener> mCountChangedListeners = new ArrayList<>();
    public synchronized List<NotificationCountChangedListener> getCountChangedListeners(){
        return new ArrayList<>(mCountChangedListeners);
    }

    /**
     * True while a count request is in flight, so repeated calls to loadNotificationCount send
     * only one request until its callback clears the flag.
     */
    private boolean mIsLoadCount = false;

    public static NotificationManager get() {
        if (sInstance == null) {
            synchronized (NotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Seeds the unread count from the database, so hasUnreadNotification is right before any
     * notification arrives; the total stays 0 until a count load returns a result.
     */
    private NotificationManager() {
        NotificationDataDal dal = new NotificationDataDal();
        mUnreadCount = dal.getUnreadCount();
        dal.close();
    }

    public int getNotificationCount() {
        return mNotificationCount;
    }

    public boolean hasNotification() {
        return mNotificationCount > 0;
    }

    public boolean hasUnreadNotification() {
        return mUnreadCount > 0;
    }

    /**
     * A listener already registered is ignored, so it is never called twice for one event.
     */
    public synchronized void addNotificationCountChangedListener(NotificationCountChangedListener listener) {
        if (mCountChangedListeners.contains(listener)) {
            return;
        }

        mCountChangedListeners.add(listener);
    }

    public synchronized void removeNotificationCountChangeListener(NotificationCountChangedListener listener) {
        mCountChangedListeners.remove(listener);
    }

    /**
     * Marks the row read and re-reads the count; listeners hear only of a real change, so marking
     * an already-read id dispatches nothing.
     */
    public void setNotificationRead(String id) {
        NotificationDataDal dal = new NotificationDataDal();
        dal.setNotificationRead(id);
        int unreadCount = dal.getUnreadCount();
        dal.close();

        if (mUnreadCount != unreadCount) {
            mUnreadCount = unreadCount;
            dispatchUnreadCountChanged();
        }
    }

    /**
     * Posts to the UI thread, so callers on any thread may trigger it, and loops over a snapshot
     * taken when the runnable runs.
     */
    public void dispatchCountChanged() {
        ThreadScheduler.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (NotificationCountChangedListener listener : getCountChangedListeners()) {
                    listener.onNotificationCountChanged();
                }
            }
        });
    }

    public void dispatchUnreadCountChanged() {
        ThreadScheduler.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (NotificationCountChangedListener listener : getCountChangedListeners()) {
                    listener.onUnreadCountChanged();
                }
            }
        });
    }

    public void loadNotificationCount() {
        if (mIsLoadCount) {
            return;
        }

        mIsLoadCount = true;

        RequestParams params = Api.NOTIFICATION.buildParams();
        params.addBodyParameter("m", "get_notification_count");

        Api.NOTIFICATION.send(params, NotificationCountResp.class, new Api.ResultCallback<NotificationCountResp>() {
            @Override
            public void onResult(NotificationCountResp result) {
                // Cleared before the null check, so a null result still lets the next call send a
                // new request.
                mIsLoadCount = false;

                if (result == null) {
                    return;
                }

                mNotificationCount = result.getCount();
                dispatchCountChanged();
            }
        });
    }

    public void onReceivedNotification(String notificationId) {
        if (TextUtils.isEmpty(notificationId)) {
            return;
        }

        NotificationDataDal dal = new NotificationDataDal();
        dal.insertNotification(notificationId);
        mUnreadCount = dal.getUnreadCount();
        dal.close();

        dispatchUnreadCountChanged();

        loadNotificationCount();

        // Committed to preferences so showNotificationIfNeed, now or in a later call, can still
        // find the id if the app is not in front at this moment.
        SharePreferenceManager.put("needShowNotificationId", notificationId);
        SharePreferenceManager.commit();

        showNotificationIfNeed();
    }

    public void showNotificationIfNeed() {
        // Skipped while the app is in the background; the stored id stays for a later call.
        if (!ActivityManager.appIsFront()) {
            return;
        }

        final Activity topActivity = ActivityManager.getCurrentActivity();
        // No dialog over the launch or guide screens, or when no activity is current.
        if (topActivity == null || topActivity instanceof LaunchAction || topActivity instanceof GuideActionV3) {
            return;
        }

        //需要显示的消息id
        String needShowNotificationId = SharePreferenceManager.get("needShowNotificationId", null);
        if (TextUtils.isEmpty(needShowNotificationId)) {
            return;
        }

        RequestParams params = Api.NOTIFICATION.buildParams();
        params.addBodyParameter("m", "get_notification_of_id");
        params.addBodyParameter("id", needShowNotificationId);

        Api.NOTIFICATION.send(params, NotificationListResp.class, new Api.ResultCallback<NotificationListResp>() {
            @Override
            public void onResult(NotificationListResp result) {
                // Only the first entry is shown; a null or empty response shows nothing.
                if (result == null || result.isEmpty()) {
                    return;
                }

                Notification notification = result.get(0);

                Bundle params = new Bundle();
                params.putParcelable("notification", notification);

                // Starts from the activity captured before the request, which was on top when the
                // request was sent.
                ActivityManager.start(topActivity, NotificationDialogAction.class, params);
                topActivity.overridePendingTransition(R.anim.fade_in, 0);
            }
        });
    }
}
