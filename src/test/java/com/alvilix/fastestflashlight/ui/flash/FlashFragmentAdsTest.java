/*
 * Exercises the ad surfaces of MainActivity: the shuffle button, the home banner and the promo
 * icon. AdsTestRig is reset before and after each test, and static flags such as
 * AdSettings.failLoads, MobileAds.failLoads and AdIdConfig.adsMode steer the ad SDK doubles before
 * start() builds the activity. Shuffle tests pause Choreographer frames and then advance the main
 * looper clock in fixed steps to reach each tick. tearDown clears the pause and destroys the
 * activity.
 */
package com.alvilix.fastestflashlight.ui.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.ui.MainActivity;
import com.bellenor.adslibrary.AdIdConfig;
import com.bellenor.adslibrary.AdsTestRig;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The ads on the main screen. The shuffle's spinner animates without end, so its tests pause the
 * frames: they come only as the clock is advanced.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashFragmentAdsTest {
    /**
     * Stays null until start(); tearDown checks it, so tests that fail before start skip the
     * teardown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestRig.reset();
    }

    @After
    public void tearDown() throws Exception {
        AdsTestRig.reset();
        // The pause is static Choreographer state, so it is cleared here and later tests get
        // frames again.
        ShadowChoreographer.setPaused(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains work posted at startup, such as the banner load, before any test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shuffle icon, lets the next frame through (messages wait behind it), then two ticks. */
    private void shuffle() {
        // Frames are paused before the tap, so the endless spinner cannot keep the looper busy.
        ShadowChoreographer.setPaused(true);
        view(R.id.shuffle_icon_layout).performClick();
        advance(16);
        // The two steps add up to 1516 ms; the ad wrapper is still hidden then and shows only
        // after the test advances 1000 ms more.
        advance(1500);
    }

    private void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void shuffleShowsFbNativeOnItsThirdTickAndCloseHidesIt() {
        AdsTestRig.installFacebook();
        start();
        shuffle();
        // Right after shuffle() the ad is not yet shown.
        assertEquals(View.GONE, view(R.id.power_saving_ad_wrapper).getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, view(R.id.power_saving_ad_wrapper).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.curtain_ad_layout).getVisibility());
        // The name, text and button label are those the Facebook native double supplies.
        assertEquals("Ad", text(R.id.curtain_ad_name));
        assertEquals("Ad text", text(R.id.curtain_ad_desc));
        assertEquals("Open", text(R.id.curtain_ad_button));

        view(R.id.ad_close_icon).performClick();
        assertEquals(View.GONE, view(R.id.power_saving_ad_wrapper).getVisibility());
    }

    @Test
    public void shuffleFallsBackToAnExpressViewWhenFbFails() {
        AdsTestRig.installFacebook();
        AdSettings.failLoads = true;
        start();
        shuffle();
        advance(1000);
        ViewGroup wrapper = (ViewGroup) view(R.id.power_saving_ad_wrapper);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals(View.GONE, view(R.id.curtain_ad_layout).getVisibility());
        // With Facebook loads failing, an express view is added as the wrapper's last child and
        // the native layout stays hidden.
        assertTrue(wrapper.getChildAt(wrapper.getChildCount() - 1) instanceof NativeExpressAdView);
    }

    @Test
    public void shuffleWithEveryLoadFailingEndsWithNoAdsToast() {
        AdSettings.failLoads = true;
        MobileAds.failLoads = true;
        start();
        shuffle();
        // With every network failing, 20 s is enough for the fallbacks to run out; the wrapper
        // stays hidden and a toast says no ads.
        advance(20000);
        assertEquals(View.GONE, view(R.id.power_saving_ad_wrapper).getVisibility());
        assertEquals(activity.getString(R.string.shuffle_no_ads_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleWithoutNetworkSaysSo() {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the tap shows its toast at once, so no clock steps are needed.
        view(R.id.shuffle_icon_layout).performClick();
        assertEquals(activity.getString(R.string.shuffle_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeBannerLoadsIntoItsWrapperAndLiftsTheNavigation() {
        start();
        View banner = ((ViewGroup) view(R.id.ad_view_wrapper)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The banner must be laid out with a height before the margin check below means anything.
        assertTrue(banner.getHeight() > 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view(R.id.main_navi_layout).getLayoutParams();
        // The navigation bar's bottom margin is the banner height plus 40, so it sits above the
        // banner.
        assertEquals(banner.getHeight() + 40, lp.bottomMargin);
    }

    @Test
    public void promoIconShowsTheConfiguredAppAndOpensItsStorePage() throws Exception {
        // Mode 1 makes the promo icon show in the toolbar.
        AdIdConfig.adsMode = 1;
        start();
        assertEquals(View.VISIBLE, view(R.id.main_toolbar_icamera).getVisibility());
        ImageView icon = (ImageView) view(R.id.app_icon);
        String uri = "drawable://" + R.drawable.ad_promo_icon;
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // The image loader decodes on a background thread, so the test polls its memory cache for
        // up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Runs the display task the loader posted, which puts the cached bitmap into the icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache)
                .contains(((BitmapDrawable) icon.getDrawable()).getBitmap()));

        view(R.id.main_toolbar_icamera).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.alvilix.icamera&"));

        // Without a store app only a browser answers.
        ComponentName browser = new ComponentName("browser", "Browser");
        // Registers a browser activity that handles https VIEW intents.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent no activity can handle throws, so the market
        // link fails and the app falls back to an https store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.main_toolbar_icamera).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.alvilix.icamera&"));
    }
}
