package com.alvilix.fastestflashlight.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * The app's analytics sink: each event goes to the log with its values.
 */
public class StatisticsLogger {

    public static void logEvent(Context context, String name, int... values) {
        Log.d("StatisticsLogger", name + " " + Arrays.toString(values));
    }
}
