/*
 * Drives MainActivity as a user would: taps on views, touches on the two arcs and the screen-light
 * panel, intents into the activity, and battery broadcasts. setUp adds a flash camera. launch
 * grants the camera permission when asked, builds the activity through setup, and creates the
 * notification service only with that permission. tearDown ends the activity and then destroys the
 * service. Time moves by idling the main looper for set spans, and the torch is sampled every 50
 * ms to count blink changes.
 */
package com.alvilix.fastestflashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.TestDevice;
import com.alvilix.fastestflashlight.service.FlashNotiService;
import com.alvilix.fastestflashlight.theme.ThemeManager;
import com.alvilix.fastestflashlight.widget.SwitchButton;
import com.bellenor.todayRecommend.ToadyRecommedActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch, which every test calls before tearDown uses it.
     */
    private ActivityController<MainActivity> controller;
    private FlashNotiService service;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestDevice.addFlashCamera();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestDevice.stopFlashService();
    }

    /**
     * Starts the app from the launcher, with the camera permission when granted, and creates the
     * notification service that the app asks for.
     */
    private void launch(boolean granted) {
        launch(granted, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void launch(boolean granted, Intent intent) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() runs the activity through create, start and resume with the given intent before
        // returning.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Without permission no service is created, so stopFlashService in tearDown finds none and
        // does nothing.
        if (granted) {
            service = TestDevice.startFlashService();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        // Idling zero ms runs only tasks already due, such as those the click posted.
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drags the arc to one of its four stops (0 at the top).
     */
    private void drag(int arcId, int stop) {
        View arc = view(arcId);
        // Touches the middle of one quarter of the arc's height; with a height of 400, stop 2
        // gives y = 2.5 × 100 = 250.
        float y = (stop + 0.5f) * arc.getHeight() / 4;
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        idle(0);
    }

    /**
     * How often the torch switches within the next second: 0 steady, more the faster it blinks.
     */
    private static int torchChangesInOneSecond() {
        int changes = 0;
        boolean on = TestDevice.torchOn();
        // 20 steps of 50 ms make one second; two switches between the same pair of samples cancel
        // out and go uncounted.
        for (int i = 0; i < 20; i++) {
            idle(50);
            if (TestDevice.torchOn() != on) {
                on = !on;
                changes++;
            }
        }
        return changes;
    }

    private int backgroundRes() {
        // getCreatedFromResId tells which drawable resource the background came from, so themes
        // are compared by resource id.
        return shadowOf(view(R.id.main_flash_root_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainScreenOpensWithTitleRedDotAndThemeBackground() {
        launch(true);
        assertEquals(activity.getString(R.string.title_flash), ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.main_toolbar_menu_setting_reddot).getVisibility());
        assertEquals(R.drawable.theme_bg_default, backgroundRes());
        // Changing the theme while the screen is open must swap the background without a relaunch.
        ThemeManager.getInstance(app).setTheme("com.alvilix.flashlight_theme_green");
        assertEquals(R.drawable.theme_bg_green, backgroundRes());
    }

    @Test
    public void switchTurnsTorchOffAndOnAfterTheLauncherStartTurnedItOn() {
        launch(true);
        SwitchButton button = (SwitchButton) view(R.id.main_btn_flash_open);
        // The launcher start itself turns the torch on, before any tap.
        assertTrue(TestDevice.torchOn());
        assertTrue(button.isOn());
        assertTrue(view(R.id.main_iv_flash_house).isSelected());
        idle(2500);
        assertEquals(View.GONE, view(R.id.shadows_left).getVisibility());

        tap(R.id.main_btn_flash_open);
        assertFalse(TestDevice.torchOn());
        assertFalse(button.isOn());
        assertFalse(view(R.id.main_iv_flash_house).isSelected());
        assertEquals(View.VISIBLE, view(R.id.shadows_left).getVisibility());

        tap(R.id.main_btn_flash_open);
        assertTrue(TestDevice.torchOn());
        assertTrue(button.isOn());
    }

    @Test
    public void withoutPermissionTapAsksForItAndDenialSaysSo() {
        launch(false);
        tap(R.id.main_btn_flash_open);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.open_permission_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftArcPicksTheBlinkModeOnlyWhileOn() {
        launch(true);
        tap(R.id.main_btn_flash_open);
        // While the torch is off, moving the arc must not start it blinking.
        drag(R.id.seekarc_l, 0);
        assertEquals(0, torchChangesInOneSecond());
        assertFalse(TestDevice.torchOn());

        // Top stop is the fastest blink (mode 3), bottom stop the steady light (mode 0).
        tap(R.id.main_btn_flash_open);
        // Switched back on with the top stop kept: 10 changes a second, one switch every 100 ms.
        assertEquals(10, torchChangesInOneSecond());
        // Changes a second for stops 1 to 3: 4 is a switch every 250 ms, 2 every 500 ms, and 0 the
        // steady bottom stop.
        int[] expected = {4, 2, 0};
        for (int stop = 1; stop <= 3; stop++) {
            drag(R.id.seekarc_l, stop);
            assertEquals("stop " + stop, expected[stop - 1], torchChangesInOneSecond());
        }
        assertTrue(TestDevice.torchOn());
    }

    @Test
    public void sosButtonStartsAndStopsSos() {
        launch(true);
        TextView sos = (TextView) view(R.id.main_sos_btn_view);
        tap(R.id.main_sos_btn_view);
        // While SOS runs, the button's text is two spaces instead of "SOS".
        assertEquals("  ", sos.getText().toString());
        assertTrue(TestDevice.torchOn());
        // 200 ms steps match one SOS unit: on, off, then on again through the first dots.
        idle(200);
        assertFalse(TestDevice.torchOn());
        idle(200);
        assertTrue(TestDevice.torchOn());

        tap(R.id.main_sos_btn_view);
        assertEquals("SOS", sos.getText().toString());
        assertEquals(0, torchChangesInOneSecond());
        assertFalse(TestDevice.torchOn());
    }

    @Test
    public void rightArcTimeoutTurnsTheLightOff() {
        launch(true);
        // Timeouts for the four stops of the right arc, top first.
        long[] seconds = {30, 60, 300, 600};
        for (int stop = 0; stop < 4; stop++) {
            // Each earlier round ends with the torch off, so it is switched on again before the
            // next stop is set.
            if (!TestDevice.torchOn()) {
                tap(R.id.main_btn_flash_open);
            }
            drag(R.id.seekarc_r, stop);
            // Checked one second short of the timeout and again at it, so the timer must fire
            // within that last second; stop 0 waits 29 s, then 1 s more.
            idle(seconds[stop] * 1000 - 1000);
            assertTrue("stop " + stop, TestDevice.torchOn());
            idle(1000);
            assertFalse("stop " + stop, TestDevice.torchOn());
        }
        assertFalse(((SwitchButton) view(R.id.main_btn_flash_open)).isOn());
    }

    @Test
    public void navigationButtonShowsScreenLightAtFullBrightnessAndRestores() {
        launch(true);
        // Saved so the test can check that the exact value is put back when the panel closes.
        float before = activity.getWindow().getAttributes().screenBrightness;
        View panel = view(R.id.screen_flash_seekview);
        tap(R.id.main_navi_flashlight);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // Dragging the panel down by 51 px dims it by a fifth of its 255 steps.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Moves 51 px from y = 100; 1 − 51/255 = 0.8.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 151, 0));
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        tap(R.id.main_navi_flashlight);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(before, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void notificationScreenButtonOpensTheScreenLightWithoutTurningOnTheTorch() {
        // With 2 and 2 the activity must open the screen light without switching the torch on,
        // unlike a launcher start.
        launch(true, MainActivity.createIntent(app, 2, 2));
        assertEquals(View.VISIBLE, view(R.id.screen_flash_seekview).getVisibility());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(((SwitchButton) view(R.id.main_btn_flash_open)).isOn());
    }

    private void sendBattery(int level) {
        // Sticky, so a receiver registered after the send still gets it; that is why the first
        // send, before launch, is seen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle(0);
    }

    private int visibleBars() {
        int n = 0;
        for (int id : new int[]{R.id.battery_level_one, R.id.battery_level_two,
                R.id.battery_level_three, R.id.battery_level_four}) {
            n += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void batteryBarsFollowTheLevel() {
        sendBattery(65);
        launch(true);
        assertEquals(2, visibleBars());
        // Level and bar pairs on each edge: 90 and above gives four, 71–89 three, 50–70 two, 10–49
        // one, and below 10 none.
        int[][] levelToBars = {{90, 4}, {89, 3}, {71, 3}, {70, 2}, {50, 2}, {49, 1}, {10, 1}, {9, 0}};
        for (int[] c : levelToBars) {
            sendBattery(c[0]);
            assertEquals(c[0] + "%", c[1], visibleBars());
        }
    }

    @Test
    public void batteryAndRecommendIconsOpenTheirScreens() {
        launch(true);
        tap(R.id.main_toolbar_powersaver);
        // getNextStartedActivity pops starts in order, so each check reads the start caused by the
        // tap just before it.
        assertEquals(BatteryDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.main_toolbar_recommed);
        assertEquals(ToadyRecommedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
