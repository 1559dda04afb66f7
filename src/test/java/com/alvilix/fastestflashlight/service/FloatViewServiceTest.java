/*
 * Covers the floating button service and the boot receiver. The first test runs FloatViewService
 * beside the notification service and finds its view among the windows that Robolectric's window
 * manager holds. It taps that view twice and checks the window goes when the service is destroyed.
 * The second test sends boot broadcasts and reads the queue of service starts the app asked for.
 */
package com.alvilix.fastestflashlight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvilix.fastestflashlight.TestDevice;
import com.alvilix.fastestflashlight.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void floatingButtonShowsWhileRunningAndTapTogglesTorch() {
        TestDevice.addFlashCamera();
        TestDevice.startFlashService();
        ServiceController<FloatViewService> floating = Robolectric.buildService(FloatViewService.class).create();
        // All windows the shadow window manager holds; exactly one means the service added a
        // single floating view.
        List<View> views = floatingViews();
        assertEquals(1, views.size());
        View button = views.get(0);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestDevice.torchOn());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestDevice.torchOn());
        floating.destroy();
        assertTrue(floatingViews().isEmpty());
        // Stopped by hand, since this class has no @After.
        TestDevice.stopFlashService();
    }

    private List<View> floatingViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Boot as Android sends it, to the receivers of the manifest. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsBothServicesOnlyWithStartupOn() {
        // The setting is written before each boot, so the receiver reads it during that broadcast.
        AppSettings.getInstance().setStartupEnabled(false);
        boot();
        assertNull(shadowOf(app).getNextStartedService());
        AppSettings.getInstance().setStartupEnabled(true);
        boot();
        // Starts pop from the queue in order, so the notification service must be asked for before
        // the floating one.
        assertEquals(FlashNotiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
