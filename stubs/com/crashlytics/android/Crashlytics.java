package com.crashlytics.android;

// Stand-in for Crashlytics (not served): exceptions are written to the device log only.

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception logged", throwable);
    }
}
