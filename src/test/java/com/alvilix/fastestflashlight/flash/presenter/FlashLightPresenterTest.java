/*
 * Samples the torch through TestDevice while advancing the main looper in fixed clock steps, with
 * every mode driven through FlashNotiService's static helpers. Each test creates the service
 * itself and tearDown destroys it.
 */
package com.alvilix.fastestflashlight.flash.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvilix.fastestflashlight.TestDevice;
import com.alvilix.fastestflashlight.event.FlashStateEvent;
import com.alvilix.fastestflashlight.service.FlashNotiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The flash levels and the error path, driven through FlashNotiService's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashLightPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private FlashNotiService service;

    @After
    public void tearDown() {
        TestDevice.stopFlashService();
    }

    /**
     * Sets the level before the toggle, then idle delivers both queued intents in that order.
     */
    private void start(int level) {
        FlashNotiService.blinkFlashlight(app, level);
        FlashNotiService.toggleFlashlight(app);
        looper.idle();
    }

    @Test
    public void sosRunsDotsDashesAndPause() {
        TestDevice.addFlashCamera();
        service = TestDevice.startFlashService();
        start(4);
        // one 200 ms unit per character, sampled mid-unit: ... --- ... then the word gap
        StringBuilder seen = new StringBuilder();
        // The first 100 ms shift puts each sample in the middle of a 200 ms unit, away from the
        // edges where the torch switches.
        looper.idleFor(Duration.ofMillis(100));
        // 34 samples: S as 10101, a 3-unit gap, O as three 3-unit dashes with 1-unit gaps, another
        // 3-unit gap, S again, then a 7-unit gap.
        for (int i = 0; i < 34; i++) {
            seen.append(TestDevice.torchOn() ? '1' : '0');
            looper.idleFor(Duration.ofMillis(200));
        }
        assertEquals("1010100011101110111000101010000000", seen.toString());
    }

    @Test
    public void blinkGetsFasterWithTheLevel() {
        TestDevice.addFlashCamera();
        service = TestDevice.startFlashService();
        start(0);
        // Starts at -1 so level 0 passes even with no switch; each later level must switch
        // strictly more often than the one before.
        int lastChanges = -1;
        for (int level = 0; level <= 3; level++) {
            FlashNotiService.blinkFlashlight(app, level);
            looper.idle();
            int changes = 0;
            boolean was = TestDevice.torchOn();
            // 40 steps of 50 ms give a 2-second window for each level.
            for (int t = 0; t < 40; t++) {
                looper.idleFor(Duration.ofMillis(50));
                if (TestDevice.torchOn() != was) {
                    was = !was;
                    changes++;
                }
            }
            assertTrue("level " + level, changes > lastChanges);
            lastChanges = changes;
        }
    }

    @Test
    public void noFlashReportsError() {
        service = TestDevice.startFlashService();
        start(0);
        // No flash camera is added here, so the service runs on a device without one; the last
        // state broadcast is the one checked.
        Intent state = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.alvilix.fastestflashlight.flashlight.state".equals(i.getAction())) {
                state = i;
            }
        }
        FlashStateEvent event = (FlashStateEvent) state.getSerializableExtra("STATE");
        assertEquals(2, event.errorCode);
        assertFalse(event.isOn);
    }
}
