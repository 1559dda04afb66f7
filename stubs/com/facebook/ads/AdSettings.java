// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only what the app calls.
package com.facebook.ads;

public class AdSettings {
    /**
     * Set only by tests: every load of this network then fails with "No fill".
     */
    public static boolean failLoads = false;

    public static void addTestDevice(String deviceHash) {
    }
}
