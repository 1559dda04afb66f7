package com.alvilix.fastestflashlight.tracking;

import android.text.TextUtils;

import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

/**
 * Remembers the ad source of an install that came from an ad (a paid install).
 */
public class AdTracker {
    /**
     * utm_source prefixes of the ad networks whose installs count as paid.
     */
    public static String[] knownSources = {"fb", "admob", "mopub"};

    private static AdTracker sInstance;

    public static synchronized AdTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AdTracker();
        }
        return sInstance;
    }

    private PreferenceStore store() {
        return PreferenceStore.getInstance("ad_tracker");
    }

    /**
     * Kept for good: nothing clears it.
     */
    public void track(String source) {
        store().putString("ad_source", source);
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(store().getString("ad_source", ""));
    }
}
