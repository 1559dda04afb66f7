package com.alvilix.fastestflashlight.firebase.viistep;

import android.content.Context;

import com.alvilix.fastestflashlight.statistics.StatisticsLogger;

public class FirebaseEventLogger {

    /**
     * Records the event through StatisticsLogger under the name category_action_label.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        StatisticsLogger.logEvent(context, category + "_" + action + "_" + label);
    }
}
