// Stand-in for the MoPub SDK (an ad service, not rebuilt): only what the app calls.
package com.mopub.common;

public class MoPub {
    /**
     * Set only by tests: every load of this network then fails with no fill.
     */
    public static boolean failLoads = false;

    public enum LocationAwareness {
        TRUNCATED
    }

    public static void setLocationAwareness(LocationAwareness awareness) {
    }

    public static void setLocationPrecision(int precision) {
    }
}
