package com.robj.notificationhelperlibrary.utils;

// Stand-in for the notification helper library's VersionUtils (not served).

import android.os.Build;

public class VersionUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
