package com.solroro.thepalacemuseumdaily.common.utils;

/**
 * The name under which the screens (menu bell, notification list and detail, HomeAction) reach the
 * notification manager: the one process-wide NotificationManager, so the count, the unread count
 * and the listeners are shared with every caller of either name.
 */
public class NotificationManagerCustom {

    public interface NotificationCountChangedListener extends NotificationManager.NotificationCountChangedListener {
    }

    public static NotificationManager get() {
        return NotificationManager.get();
    }
}
