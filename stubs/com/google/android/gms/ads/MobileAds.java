// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /**
     * Set only by tests: every load of this network then fails with no fill (error code 3).
     */
    public static boolean failLoads = false;

    public static void initialize(Context context, String appId) {
    }

    /**
     * Completes a load on the main looper with a fill, or a failure while failLoads is set.
     */
    static void complete(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onAdFailedToLoad(3);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
