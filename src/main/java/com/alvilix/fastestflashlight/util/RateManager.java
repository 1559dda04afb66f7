package com.alvilix.fastestflashlight.util;

import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

/**
 * Remembers that the user rated the app.
 */
public class RateManager {

    public static void markRated() {
        PreferenceStore.getInstance("rate_manager").putBoolean("rated", true);
    }
}
