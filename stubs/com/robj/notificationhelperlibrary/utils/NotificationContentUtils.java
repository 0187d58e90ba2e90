package com.robj.notificationhelperlibrary.utils;

// Stand-in for the notification helper library's NotificationContentUtils (not served).

import android.os.Bundle;

public class NotificationContentUtils {

    /**
     * The title (Notification.EXTRA_TITLE) as a string, or null.
     */
    public static String getTitle(Bundle extras) {
        return NotificationUtils.getTitle(extras);
    }
}
