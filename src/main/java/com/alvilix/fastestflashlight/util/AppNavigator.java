package com.alvilix.fastestflashlight.util;

import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.statistics.StatisticsLogger;

public class AppNavigator {

    /**
     * Records that the app was opened from outside (the notification).
     */
    public static void recordOpen() {
        StatisticsLogger.logEvent(AppApplication.getAppContext(), "app_open");
    }
}
