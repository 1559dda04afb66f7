/*
 * Checks that the recommendation screen shows one native ad when a network fills and its empty
 * view when there is no active network.
 */
package com.bellenor.todayRecommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.bellenor.adslibrary.AdsTestRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToadyRecommedActivityTest {

    private Activity open() {
        Activity activity = Robolectric.buildActivity(ToadyRecommedActivity.class).setup().get();
        // Stub ad networks complete loads on the main looper, so idling it delivers every posted
        // load result before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsOneAdOrSaysThereIsNone() throws Exception {
        AdsTestRig.reset();
        AdsTestRig.installFacebook();
        Activity activity = open();
        // These are the title and call-to-action texts that the Facebook NativeAd stub returns, so
        // they show its ad was bound to the views.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.curtain_ad_name)).getText().toString());
        assertEquals("Open", ((TextView) activity.findViewById(R.id.curtain_ad_button)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.recommend_empty).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection for the second opening of
        // the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recommend_native_ad).getVisibility());
    }
}
