package com.alvilix.fastestflashlight.util;

import android.app.ActivityManager;
import android.content.Context;

public class PermissionUtil {

    /**
     * Whether a service of this app whose class has the given simple name is running.
     */
    public static boolean isServiceRunning(Context context, String serviceSimpleName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().endsWith("." + serviceSimpleName)) {
                return true;
            }
        }
        return false;
    }
}
