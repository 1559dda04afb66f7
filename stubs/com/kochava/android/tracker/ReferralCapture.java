// Stand-in for Kochava's install-attribution SDK (an outside service, not rebuilt): the one call made.
package com.kochava.android.tracker;

import android.content.Context;
import android.content.Intent;

public class ReferralCapture {
    /**
     * The SDK would forward the install referrer to Kochava; there is nothing to send here.
     */
    public void onReceive(Context context, Intent intent) {
    }
}
