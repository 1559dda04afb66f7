package com.alvilix.fastestflashlight.ui.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.ui.MainActivity;
import com.bellenor.adslibrary.AdsTestRig;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashFragmentAdsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestRig.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shuffleFor(int seconds) {
        activity.findViewById(R.id.shuffle_icon_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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
        shuffleFor(1);
        assertEquals(View.GONE, view(R.id.power_saving_ad_wrapper).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(R.id.power_saving_ad_wrapper).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.curtain_ad_layout).getVisibility());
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
        activity.findViewById(R.id.shuffle_icon_layout).performClick();
        for (int i = 0; i < 8; i++) { System.out.println("t=" + android.os.SystemClock.uptimeMillis() + " vis=" + view(R.id.power_saving_ad_wrapper).getVisibility() + " next=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        ViewGroup wrapper = (ViewGroup) view(R.id.power_saving_ad_wrapper);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals(View.GONE, view(R.id.curtain_ad_layout).getVisibility());
        assertTrue(wrapper.getChildAt(wrapper.getChildCount() - 1) instanceof NativeExpressAdView);
    }

    @Test
    public void shuffleWithEveryLoadFailingEndsWithNoAdsToast() {
        AdSettings.failLoads = true;
        MobileAds.failLoads = true;
        start();
        shuffleFor(21);
        assertEquals(View.GONE, view(R.id.power_saving_ad_wrapper).getVisibility());
        assertEquals(activity.getString(R.string.shuffle_no_ads_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleWithoutNetworkSaysSo() {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shuffleFor(0);
        assertEquals(activity.getString(R.string.shuffle_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeBannerLoadsIntoItsWrapperAndLiftsTheNavigation() {
        start();
        View banner = ((ViewGroup) view(R.id.ad_view_wrapper)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view(R.id.main_navi_layout).getLayoutParams();
        System.out.println("banner h=" + banner.getHeight() + " margin=" + lp.bottomMargin);
        assertEquals(banner.getHeight() + 40, lp.bottomMargin);
    }
}
