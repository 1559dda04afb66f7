/*
 * Drives AdManager directly: choosing ad types from per-position weights in AdIdConfig.positions,
 * falling back once to a second type when a load fails, and caching ads by position and type with
 * per-type expiry and release. setUp resets the rig, installs the Facebook double and gets the
 * manager with 0 and no positions; one test rebuilds it with 1 and position 3 to check
 * prefetching. Loads complete on the main looper, so tests idle it before reading results. The age
 * helper uses reflection to backdate private timestamp arrays so expiry can be tested without
 * waiting.
 */
package com.bellenor.adslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each ad passed to the one-argument onAdReady, in delivery order.
     */
    private final List<Object> delivered = new ArrayList<>();
    private AdManager manager;

    @Before
    public void setUp() throws Exception {
        AdsTestRig.reset();
        AdsTestRig.installFacebook();
        // 0 and an empty position array; compare the prefetch test, where 1 and position 3 make
        // the manager load ahead.
        manager = AdManager.getInstance(context, 0, new Integer[0]);
    }

    @After
    public void tearDown() throws Exception {
        AdsTestRig.reset();
    }

    private AdLoadRequest request(int position) {
        // Every request is built with 5 and its position; only the position varies between tests.
        AdLoadRequest request = new AdLoadRequest(5, position);
        // Only the one-argument onAdReady records anything; the other callbacks are left empty.
        request.setListener(new AdLoadListener() {
            @Override
            public void onAdReady(Object ad, int position) {
            }

            @Override
            public void onAdReady(Object ad) {
                delivered.add(ad);
            }

            @Override
            public void onAdClicked(Object ad) {
            }
        });
        return request;
    }

    @Test
    public void weightTablePicksBothTypesWithItsOwnPairsAtPosition7AndDefault() throws Exception {
        String[] weights = {"fb", "admob", "mopub", "mopub_banner"};
        // expected[w] holds the type and second type at each position in turn, so index 2p is the
        // type and 2p+1 the second type; for example "fb" at 3 gives 5 then 1.
        int[] positions = {3, 7, AdPosition.DEFAULT};
        // Per weight: type and second type at 3, at 7 and at DEFAULT.
        int[][] expected = {
                {5, 1, 6, 4, 5, 1},
                {1, 7, 4, 8, 13, -1},
                {7, 1, 8, 4, 7, 13},
                {11, 7, 8, 4, 11, 13}};
        for (int w = 0; w < weights.length; w++) {
            for (int p = 0; p < positions.length; p++) {
                // Disabled positions: the types are picked, nothing loads.
                AdIdConfig.positions = new JSONObject()
                        .put(String.valueOf(positions[p]), new JSONObject().put("weight", weights[w]));
                // A new request is made on each pass, so no type left by an earlier pass carries
                // over.
                AdLoadRequest request = request(positions[p]);
                manager.requestAd(request, null);
                String at = weights[w] + " at " + positions[p];
                // The weight and position go into the failure message, so a failing cell names
                // itself.
                assertEquals(at, expected[w][2 * p], request.getRequestType());
                assertEquals(at, expected[w][2 * p + 1], request.getSecondType());
            }
        }
        AdIdConfig.positions = new JSONObject();
        AdLoadRequest unweighted = request(3);
        manager.requestAd(unweighted, null);
        // With no entry for the position, the type stays the 5 the request was built with and the
        // second type is 0.
        assertEquals(5, unweighted.getRequestType());
        assertEquals(0, unweighted.getSecondType());
    }

    @Test
    public void aFailedLoadFallsBackOnceToTheSecondType() {
        // Position 3 weighs "fb": fb native, then admob express.
        AdSettings.failLoads = true;
        // After idling, the request has moved to type 1 with second type -1, and one express view
        // has been delivered.
        AdLoadRequest request = request(3);
        manager.requestAd(request, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, request.getRequestType());
        assertEquals(-1, request.getSecondType());
        assertEquals(1, delivered.size());
        assertTrue(delivered.get(0) instanceof NativeExpressAdView);

        // Releasing every type at 3 clears the cache, so the next request really loads.
        manager.releaseAd(3, -1);
        MobileAds.failLoads = true;
        AdLoadRequest second = request(3);
        manager.requestAd(second, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.getRequestType());
        // With the fallback failing too, the count stays at 1: nothing reaches the listener, and
        // the request ends on type 1.
        assertEquals(1, delivered.size());
    }

    @Test
    public void overlappingExpressLoadsKeepEachViewAtItsPosition() throws Exception {
        JSONObject admob = new JSONObject().put("enabled", true).put("weight", "admob").put("admob", "id");
        AdIdConfig.positions = new JSONObject().put("3", admob).put("4", admob);
        // Both loads are started before the looper runs, so their callbacks overlap.
        manager.requestAd(request(3), null);
        manager.requestAd(request(4), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The config is emptied before the reads, which then look only at what is cached.
        AdIdConfig.positions = new JSONObject();
        Object first = manager.getCachedAd(request(3), 3, 1, 0);
        // Each position keeps its own view, and position 3's is the first one delivered.
        assertTrue(first != manager.getCachedAd(request(4), 4, 1, 0));
        assertSame(first, delivered.get(0));
    }

    @Test
    public void aFirstStartPrefetchesTheGivenPositions() throws Exception {
        // A reset just before getInstance means the manager is built anew with the first-start
        // arguments.
        AdsTestRig.reset();
        manager = AdManager.getInstance(context, 1, new Integer[]{3});
        // Idling lets the prefetch finish; position 3 then holds a Facebook NativeAd under type 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getCachedAd(request(3), 3, 5, 0) instanceof NativeAd);
    }

    /** Dates the ads cached at position 3 back by the given minutes. */
    private void age(int minutes) throws Exception {
        // The field names are looked up by string, so renaming them in AdManager makes this throw
        // NoSuchFieldException.
        for (String name : new String[]{"fbNativeTimes", "admobExpressTimes", "mopubNativeTimes"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            SparseArray<Long> times = (SparseArray<Long>) field.get(manager);
            // Only entries that exist at position 3 are backdated; released or never-cached types
            // are left alone.
            if (times.get(3) != null) {
                // Sets the timestamp to now minus minutes × 60000 ms; the long literal keeps the
                // product in long arithmetic.
                times.put(3, new Date().getTime() - minutes * 60000L);
            }
        }
    }

    @Test
    public void cachedAdsExpireByType() throws Exception {
        NativeAd fb = new NativeAd(context, "fb");
        NativeExpressAdView express = new NativeExpressAdView(context);
        com.mopub.nativeads.NativeAd mopub = new com.mopub.nativeads.NativeAd();
        // Each ad is cached at position 3 under its own type, with -1 as the fake id.
        manager.cacheAd(3, 5, fb, -1);
        manager.cacheAd(3, 1, express, -1);
        manager.cacheAd(3, 7, mopub, -1);
        AdLoadRequest request = request(3);

        // At 29 minutes the Facebook ad is still returned; at 31 it is gone.
        age(29);
        assertSame(fb, manager.getCachedAd(request, 3, 5, 0));
        age(31);
        assertNull(manager.getCachedAd(request, 3, 5, 0));
        // The express view outlives 31 minutes and expires by 61.
        assertSame(express, manager.getCachedAd(request, 3, 1, 0));
        age(61);
        assertNull(manager.getCachedAd(request, 3, 1, 0));
        // The MoPub native outlives 61 minutes and expires by 241.
        assertSame(mopub, manager.getCachedAd(request, 3, 7, 0));
        age(241);
        assertNull(manager.getCachedAd(request, 3, 7, 0));
    }

    @Test
    public void releaseDropsOneTypeOrAllButNotFakeNatives() {
        NativeAd fb = new NativeAd(context, "fb");
        NativeAd fake = new NativeAd(context, "fake");
        NativeExpressAdView express = new NativeExpressAdView(context);
        AdLoadRequest request = request(3);
        manager.cacheAd(3, 5, fb, -1);
        // A fake id keeps the ad under that id; the position's own fb slot is cleared.
        manager.cacheAd(3, 5, fake, 42);
        assertSame(fake, manager.getFakeFbNative(42));
        assertNull(manager.getFakeFbNative(3));
        assertNull(manager.getCachedAd(request, 3, 5, 0));

        // The slots are refilled so release can be checked by type.
        manager.cacheAd(3, 5, fb, -1);
        manager.cacheAd(3, 1, express, -1);
        // Releasing type 5 drops only that type; the express view at type 1 stays.
        manager.releaseAd(3, 5);
        assertNull(manager.getCachedAd(request, 3, 5, 0));
        assertSame(express, manager.getCachedAd(request, 3, 1, 0));
        // A type of -1 releases every type at the position.
        manager.releaseAd(3, -1);
        assertNull(manager.getCachedAd(request, 3, 1, 0));
        // The fake ad kept under 42 survives both releases.
        assertSame(fake, manager.getFakeFbNative(42));
    }
}
