package com.robj.notificationhelperlibrary.utils;

// Stand-in for the notification helper library's NotificationUtils (not served): reads a
// notification's title and text from its extras.

import android.app.Notification;
import android.os.Bundle;

public class NotificationUtils {

    /**
     * The title (Notification.EXTRA_TITLE) as a string, or null.
     */
    public static String getTitle(Bundle extras) {
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        return title == null ? null : title.toString();
    }

    /**
     * The text (Notification.EXTRA_TEXT) as a string, or null.
     */
    public static String getMessage(Bundle extras) {
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }
}
