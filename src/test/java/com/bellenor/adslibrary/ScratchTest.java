package com.bellenor.adslibrary;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.facebook.ads.AdSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        AdsTestRig.reset();
        AdsTestRig.installFacebook();
        AdSettings.failLoads = true;
        System.out.println("fb avail " + FacebookAvailability.isAvailable(RuntimeEnvironment.getApplication()) + " weight " + AdIdConfig.getAdsWeight(3) + " en " + AdIdConfig.isAdPositionEnabled(3));
        AdsLoader l = new AdsLoader(RuntimeEnvironment.getApplication());
        l.setPosition(3);
        l.setListener(new AdsLoader.Listener() {
            public void onAdLoaded(Object ad) { System.out.println("loaded " + ad); }
            public void onAdFailed(Object ad) { System.out.println("failed " + ad); }
        });
        l.load();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("done");
    }
}
