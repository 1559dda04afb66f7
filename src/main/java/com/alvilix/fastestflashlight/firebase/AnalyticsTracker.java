package com.alvilix.fastestflashlight.firebase;

import android.content.Context;

import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.statistics.StatisticsLogger;

/**
 * Records ad events per position and network (e.g. "ad_load_fb" with the position) through
 * StatisticsLogger.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker sInstance;

    private final Context context;

    private AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker(context);
        }
        return sInstance;
    }

    /**
     * Sets the tracker up with the application, ahead of the first ad event.
     */
    public static void init() {
        getInstance(AppApplication.getAppContext());
    }

    public void trackImpression(int position, String network) {
        StatisticsLogger.logEvent(context, "ad_impression_" + network, position);
    }

    public void trackLoad(int position, String network) {
        StatisticsLogger.logEvent(context, "ad_load_" + network, position);
    }

    public void trackClick(int position, String network) {
        StatisticsLogger.logEvent(context, "ad_click_" + network, position);
    }
}
