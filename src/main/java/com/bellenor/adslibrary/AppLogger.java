/*
 * Sends debug messages to logcat, checking the running app's debuggable flag again on each call.
 */
package com.bellenor.adslibrary;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.alvilix.fastestflashlight.app.AppApplication;

/**
 * The ads library's log: written only in debug builds.
 */
public class AppLogger {
    public static boolean isDebug() {
        // FLAG_DEBUGGABLE is one bit of flags, so the mask isolates it from the other bits.
        return (AppApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, message);
        }
    }
}
