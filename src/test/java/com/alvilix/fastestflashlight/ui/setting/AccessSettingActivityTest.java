/*
 * Checks the accessibility hint flow in one test: the go button on AccessSettingActivity opens the
 * system accessibility settings and starts FlashGrantHintService. Creating that service posts
 * notification 1000, whose content intent leads back to the page. Returning to the page, through
 * restart to resume, must stop the service.
 */
package com.alvilix.fastestflashlight.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.service.FlashGrantHintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessSettingActivityTest {

    @Test
    public void sendsToSettingsWithHintAndEndsHintOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AccessSettingActivity> page =
                Robolectric.buildActivity(AccessSettingActivity.class).setup();
        // One tap both starts the settings activity and starts the hint service.
        page.get().findViewById(R.id.access_setting_go).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(FlashGrantHintService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric only records startService calls, so the service is built and created here so
        // that it posts its notification.
        Robolectric.buildService(FlashGrantHintService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1000's pending intent must target AccessSettingActivity.
        assertEquals(AccessSettingActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(1000)
                .contentIntent).getSavedIntent().getComponent().getClassName());

        // Walks the page through a full return from the background; a non-null stopped service
        // shows the page ended the hint on return.
        page.pause().stop().restart().start().resume();
        assertNotNull(shadowOf(app).getNextStoppedService());
    }
}
