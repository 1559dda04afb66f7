/*
 * Handles an install-referrer broadcast in stages. It first passes the raw intent to Kochava's
 * ReferralCapture, then reports the referrer string to ReferrerTracker and tags AdTracker with
 * "fb" according to its utm_source. Finally it loads AdConfigStore and initializes
 * AnalyticsTracker. A Kochava failure is swallowed and the later stages still run. A failure while
 * processing the referrer skips the config load and analytics init that follow.
 */
package com.alvilix.fastestflashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bellenor.adslibrary.AdConfigStore;
import com.kochava.android.tracker.ReferralCapture;
import com.alvilix.fastestflashlight.tracking.AdTracker;
import com.alvilix.fastestflashlight.firebase.AnalyticsTracker;
import com.alvilix.fastestflashlight.firebase.viistep.referrer.ReferrerTracker;

public class VendingInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (intent.getAction() == null) return;
        try {
            ReferralCapture kochavaReferral = new ReferralCapture();
            kochavaReferral.onReceive(context, intent);
        } catch (Exception ignored) {
        }

        try {
            String referrer = intent.getStringExtra("referrer");
            // Without a referrer extra the install counts as organic: extractUtmSource then yields
            // "google-play", so the fb override below is skipped.
            if (referrer == null) referrer = "utm_source=google-play&utm_medium=organic";

            sendReferrerToTracker(context, referrer);

            if (!TextUtils.isEmpty(referrer)) {
                referrer = referrer.replaceAll("\\u007C", "#");
                String utmSource = extractUtmSource(referrer);
                if (!TextUtils.isEmpty(utmSource)) {
                    // Each known source that prefixes utm_source adds its own "fb" track call, so
                    // several matching entries give several calls.
                    for (int i = 0; i < AdTracker.knownSources.length; i++) {
                        if (utmSource.startsWith(AdTracker.knownSources[i])) {
                            AdTracker.getInstance().track("fb");
                        }
                    }
                    // Any source not starting with google-play, or one containing "(not", is
                    // tracked as fb and triggers a second tracker report with the fixed fb
                    // campaign referrer after the real one.
                    if (!utmSource.startsWith("google-play") || utmSource.contains("(not")) {
                        AdTracker.getInstance().track("fb");
                        String referer = "utm_source=fb&utm_medium=banner&utm_campaign=SF4_flashlight_FR_V_video05_call_50_1214&key_channel=13-65US-women&key_click_id=05";
                        sendReferrerToTracker(context, referer);
                    }
                }
            }
            try {
                AdConfigStore.getInstance(context).load();
                AnalyticsTracker.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the text after the first '=' of the first &-separated item containing utm_source, or
     * null. Example: "a=1&utm_source=fb&x=2" gives "fb", and "utm_source=a=b" gives "a". An item
     * of just "utm_source" or "utm_source=" splits to one part, so it is skipped and the search
     * continues.
     */
    private String extractUtmSource(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            String[] items = referrer.split("&");
            if (items != null && items.length >= 0) {
                for (String item : items) {
                    if (item != null && item.contains("utm_source")) {
                        String[] temps = item.split("=");
                        if (temps != null && temps.length > 1) {
                            return temps[1];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh ReferrerTracker on each call, sets its referrer field and returns
     * fetchSource's result, which the callers here ignore; a null context returns null without
     * reporting.
     */
    private String sendReferrerToTracker(Context context, String referrer) {
        // Send referrer to tracker
        if (context == null)
            return null;

        ReferrerTracker tracker = new ReferrerTracker(context);
        tracker.referrer = referrer;
        String source = tracker.fetchSource();
        return source;
    }
}
