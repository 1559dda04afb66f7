package com.bellenor.adslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Statics outlive a test under Robolectric: ads tests start and end with no AdManager (so no
 * cache) and every network filling.
 */
public final class AdsTestRig {

    public static void reset() throws Exception {
        Field manager = AdManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        AdSettings.failLoads = false;
        MobileAds.failLoads = false;
        MoPub.failLoads = false;
    }

    /** Facebook fills only with its app on the device. */
    public static void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
