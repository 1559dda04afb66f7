/*
 * Sends the store's install broadcast under Robolectric and checks what the app keeps: the
 * referrer's utm_source in the "referrer" preferences, whether AdTracker counts the install as
 * paid, and that the ad configuration was loaded. Each test goes through install, which runs
 * pending main-looper work before reading results.
 */
package com.alvilix.fastestflashlight.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvilix.fastestflashlight.tracking.AdTracker;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;
import com.bellenor.adslibrary.AdIdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's install broadcast, as Android delivers it to the receiver the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingInstallReferrerReceiverTest {

    /** Sends the broadcast and returns the source the referrer tracker kept. */
    private String install(String referrer) {
        // Starting from -1 means the later check on adsMode passes only if handling the broadcast
        // set it again.
        AdIdConfig.adsMode = -1;
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast reaches its receiver on the main looper, so idling it makes the receiver
        // run before results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the ad configuration is loaded", 1, AdIdConfig.adsMode);
        return PreferenceStore.getInstance("referrer").getString("utm_source", null);
    }

    @Test
    public void anAdReferrerRecordsFb() {
        assertEquals("fb", install("utm_source=fb&utm_medium=banner"));
        assertTrue(AdTracker.getInstance().isAvailable());
    }

    @Test
    public void anOrganicOrMissingReferrerRecordsNothingAsPaid() {
        // Even with no referrer extra, the kept source reads "google-play".
        assertEquals("google-play", install(null));
        assertFalse(AdTracker.getInstance().isAvailable());
        assertEquals("google-play", install("utm_source=google-play&utm_medium=organic"));
        assertFalse(AdTracker.getInstance().isAvailable());
    }
}
