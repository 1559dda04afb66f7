/*
 * Drives the settings screen with Robolectric: each test opens a fresh MainActivity, taps its gear
 * and takes the view of the fragment tagged "setting". It then taps rows and checks what the app
 * writes to AppSettings, SharedPreferences or PreferenceStore, or which activity or service it
 * starts. Every main screen built is kept in mains so tearDown can destroy them all, and openedBy
 * removes one early when a test moves on to the page it launched. The click helper drains the main
 * looper so posted work lands before the asserts run.
 */
package com.alvilix.fastestflashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.TestDevice;
import com.alvilix.fastestflashlight.config.AppSettings;
import com.alvilix.fastestflashlight.notificationbox.NotificationBoxSettingsActivity;
import com.alvilix.fastestflashlight.phone.InCallPreviewActivity;
import com.alvilix.fastestflashlight.service.FlashNotiService;
import com.alvilix.fastestflashlight.theme.ThemeManager;
import com.alvilix.fastestflashlight.ui.setting.AccessSettingActivity;
import com.alvilix.fastestflashlight.ui.setting.FeedBackActivity;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;
import com.alvilix.fastestflashlight.widget.SettingItem;
import com.bellenor.callend.BlockListActivity;
import com.tfzt.chargelockerlibrary.manager.ChargeLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the user reaches it: the gear on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Theme id that setUp restores before each test and that the theme test switches back to.
     */
    private static final String DEFAULT = "com.alvilix.flashlight_theme_default";
    /**
     * Theme id the theme icon and wallpaper tests expect to become current.
     */
    private static final String GREEN = "com.alvilix.flashlight_theme_green";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller newMain builds, so tearDown can take each one down even when a test
     * opens several screens.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    /**
     * The most recent main screen, replaced by each openSettings call; tests that pause, resume or
     * read the activity act on this one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // The camera permission is granted up front, so the main screen starts without asking for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The locker starts off, so the first tap in the charge lock test must turn it on.
        ChargeLockManager.getInstance().disable();
        // The theme is reset to the default, so background and icon checks start from a known
        // theme.
        ThemeManager.getInstance(app).setTheme(DEFAULT);
    }

    /** Stops the main screens, so their EventBus and theme listeners go. */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : mains) {
            // Runs the remaining lifecycle steps in order, so each activity unregisters what it
            // registered on start.
            c.pause().stop().destroy();
        }
    }

    private static void click(View v) {
        v.performClick();
        // Drains the main looper so handlers and runnables posted by the click have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a new main screen and taps its gear; returns the settings view. */
    private View openSettings() {
        main = newMain();
        click(main.get().findViewById(R.id.main_toolbar_menu_setting));
        // The fragment is found by its tag only after the tap; if the gear did not add it, this
        // throws a NullPointerException.
        return main.get().getSupportFragmentManager().findFragmentByTag("setting").getView();
    }

    private ActivityController<MainActivity> newMain() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and listeners are live.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(c);
        return c;
    }

    private static SettingItem row(View root, int id) {
        // The cast throws ClassCastException if the id names a view that is not a SettingItem.
        return (SettingItem) root.findViewById(id);
    }

    @Test
    public void gearOpensAndClearsDotForGood_doneCloses() {
        View root = openSettings();
        assertTrue(root.isShown());
        assertEquals(View.GONE, main.get().findViewById(R.id.main_toolbar_menu_setting_reddot).getVisibility());
        click(root.findViewById(R.id.toolbar_menu_done));
        assertFalse(root.isShown());
        // A brand-new main screen also shows no dot, so the dismissal is stored and not only held
        // by the first activity.
        assertEquals(View.GONE, newMain().get().findViewById(R.id.main_toolbar_menu_setting_reddot).getVisibility());
    }

    @Test
    public void togglesFlipMarkAndSettingAndAreShownAgain() {
        // These six rows must line up by index with the stored values read at 125.
        int[] ids = {R.id.setting_startup, R.id.setting_lockscreen, R.id.setting_call_led,
                R.id.setting_sms_notify, R.id.setting_recommed_wallpaper, R.id.setting_call_end};
        boolean[] was = new boolean[ids.length];
        View root = openSettings();
        // Each row is tapped once, and its check mark must flip at once.
        for (int i = 0; i < ids.length; i++) {
            was[i] = row(root, ids[i]).isChecked();
            click(row(root, ids[i]));
            assertEquals(!was[i], row(root, ids[i]).isChecked());
        }
        AppSettings s = AppSettings.getInstance();
        // The getters are read in the same order as ids, so stored[i] belongs to ids[i].
        boolean[] stored = {s.isStartupEnabled(), s.isLockScreenEnabled(), s.isCallLedEnabled(),
                s.isSmsLedEnabled(), s.isRecommendWallpaperEnabled(), s.isShowEndCallEnabled()};
        // A second main screen and settings view are built, so the rows are filled anew from the
        // stored settings.
        View again = openSettings();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!was[i], stored[i]);
            assertEquals(!was[i], row(again, ids[i]).isChecked());
        }
    }

    @Test
    public void notificationRowHidesAndBringsBackServiceNotification() {
        // The service is started first, so the row has a running foreground service to hide and
        // restore.
        FlashNotiService service = TestDevice.startFlashService();
        View root = openSettings();
        click(row(root, R.id.setting_notification));
        assertFalse(AppSettings.getInstance().isNotificationEnabled());
        // The first tap turns the setting off and takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        click(row(root, R.id.setting_notification));
        assertTrue(row(root, R.id.setting_notification).isChecked());
        // The second tap puts the service back in the foreground, with a notification posted.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The service is stopped, so it does not outlive this test.
        TestDevice.stopFlashService();
    }

    @Test
    public void chargeLockRowSwitchesLockerAndIsReadOnResume() {
        View root = openSettings();
        SettingItem charge = row(root, R.id.setting_chargelock_switch);
        click(charge);
        assertTrue(ChargeLockManager.getInstance().isEnabled());
        // Turning the locker on through the row also records in "profile_setting" that the user
        // set it.
        assertTrue(app.getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                .getBoolean("charging_lock_user_set_flag", false));
        click(charge);
        assertFalse(ChargeLockManager.getInstance().isEnabled());
        assertFalse(charge.isChecked());
        // The locker is enabled outside the screen; the pause and resume that follow must bring
        // the row in line with it.
        ChargeLockManager.getInstance().enable();
        main.pause().resume();
        assertTrue(charge.isChecked());
    }

    @Test
    public void lockScreenOnOpensAccessPageOnlyWithoutAccessibility() {
        View root = openSettings();
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        click(row(root, R.id.setting_lockscreen));
        // Without an accessibility service the tap opens AccessSettingActivity;
        // getNextStartedActivity also takes that intent off the queue.
        assertEquals(AccessSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.getBoolean("access_granted", false));
        // Marks accessibility on and lists a service in this package, so the app sees its access
        // as granted.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.Access");
        // Two more taps take the row through its toggle again now that access is granted.
        click(row(root, R.id.setting_lockscreen));
        click(row(root, R.id.setting_lockscreen));
        // Null means neither of the last two taps started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(settings.getBoolean("access_granted", false));
    }

    @Test
    public void installsFromVersion71HideChargeLockAndWallpaper() {
        PreferenceStore store = PreferenceStore.getInstance("default_sharepreferences_file_name");
        // With a first-start version of 70, both rows stay visible.
        store.putInt("FIRST_START_VERSION_CODE", 70);
        View root = openSettings();
        assertEquals(View.VISIBLE, root.findViewById(R.id.setting_chargelock_switch).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.setting_lockscreen_wallpaper).getVisibility());
        // Raising the value to 71 and opening a new screen hides both rows, so the check runs each
        // time the screen is built.
        store.putInt("FIRST_START_VERSION_CODE", 71);
        root = openSettings();
        assertEquals(View.GONE, root.findViewById(R.id.setting_chargelock_switch).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.setting_lockscreen_wallpaper).getVisibility());
    }

    @Test
    public void themeIconsThemeBothScreensAndMarkTheChoice() {
        View root = openSettings();
        ImageView defaultIcon = (ImageView) root.findViewById(R.id.setting_theme_default);
        ImageView greenIcon = (ImageView) root.findViewById(R.id.setting_theme_green);
        // Tapping the green icon makes green the current theme for the app.
        click(greenIcon);
        assertEquals(GREEN, ThemeManager.getInstance(app).getCurrentTheme().themeId);
        // Only the chosen icon carries a drawable; the other one's is cleared.
        assertNull(defaultIcon.getDrawable());
        assertNotNull(greenIcon.getDrawable());
        // Both the settings view and the main screen's root switch to the green background.
        assertBackground(R.drawable.theme_bg_green, root);
        assertBackground(R.drawable.theme_bg_green, main.get().findViewById(R.id.main_flash_root_layout));
        click(defaultIcon);
        assertNotNull(defaultIcon.getDrawable());
        assertNull(greenIcon.getDrawable());
        assertBackground(R.drawable.theme_bg_default, main.get().findViewById(R.id.main_flash_root_layout));
    }

    /**
     * Compares the resource id that the view's background drawable was inflated from.
     */
    private static void assertBackground(int res, View view) {
        assertEquals(res, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void rateRowShowsDialogAndOkRecordsIt() {
        View root = openSettings();
        click(row(root, R.id.setting_rate));
        // The rate dialog lives in the framework fragment manager, not the support one, under the
        // tag "RateDialog".
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) main.get().getFragmentManager()
                .findFragmentByTag("RateDialog")).getDialog();
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and sets flags in two separate preference stores.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceStore.getInstance("default_sharepreferences_file_name")
                .getBoolean("RATE_DIALOG_IS_GOTO_GP"));
        assertTrue(PreferenceStore.getInstance("rate_manager").getBoolean("rated"));
    }

    /**
     * Taps a row, checks the screen it asks for, and returns that screen's intent. The main screen
     * is closed, as it is no longer in front.
     */
    private Intent openedBy(int rowId, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so later calls see only what
        // starts after this tap.
        click(openSettings().findViewById(rowId));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The controller is taken out of mains before it is destroyed, so tearDown does not
        // destroy it a second time.
        mains.remove(main);
        main.pause().stop().destroy();
        return intent;
    }

    private static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // Builds the page from the intent the row sent and runs it to resumed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Searches depth-first for a TextView whose text contains the given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The ViewGroup check in the loop condition skips the loop for leaf views, so they return
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackHandsTextToMail() {
        Activity feedback = show(FeedBackActivity.class, openedBy(R.id.feedback, FeedBackActivity.class));
        ((TextView) feedback.findViewById(R.id.feedback_text)).setText("bright!");
        click(feedback.findViewById(R.id.feedback_send));
        // The page starts an intent that carries the mail intent in EXTRA_INTENT; the mail intent
        // is a SENDTO with a mailto address and the typed text.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("bright!", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutAndWidgetScreensShowTheirText() {
        View about = show(MenuAboutActivity.class, openedBy(R.id.setting_about, MenuAboutActivity.class))
                .getWindow().getDecorView();
        // The about page must show the app name and the text "1.0" somewhere in its view tree.
        assertTrue(shows(about, app.getString(R.string.app_name)));
        assertTrue(shows(about, "1.0"));
        View widget = show(WidgetHowtoActivity.class, openedBy(R.id.setting_widget, WidgetHowtoActivity.class))
                .getWindow().getDecorView();
        // The widget page must show its full how-to text.
        assertTrue(shows(widget, app.getString(R.string.widget_howto_text)));
    }

    @Test
    public void wallpaperListsThemesAndTapApplies() {
        ListView list = (ListView) show(ThemeListActivity.class,
                openedBy(R.id.setting_lockscreen_wallpaper, ThemeListActivity.class)).findViewById(R.id.theme_list);
        // The list holds three themes.
        assertEquals(3, list.getAdapter().getCount());
        // Item 1 is clicked with a null view; this applies the green theme.
        list.performItemClick(null, 1, 1);
        assertEquals(GREEN, ThemeManager.getInstance(app).getCurrentTheme().themeId);
    }

    @Test
    public void flashNotificationScreenSwitchesCallAndSmsFlash() {
        Activity box = show(NotificationBoxSettingsActivity.class,
                openedBy(R.id.setting_flash_notifiction, NotificationBoxSettingsActivity.class));
        // Tapping the call row on this page turns the call flash setting on.
        click(box.findViewById(R.id.notification_box_call));
        assertTrue(AppSettings.getInstance().isCallLedEnabled());
        click(box.findViewById(R.id.notification_box_sms));
        assertTrue(AppSettings.getInstance().isSmsLedEnabled());
        // A new page built from the same intent shows the call row checked, so the row is filled
        // from the stored setting.
        assertTrue(row(show(NotificationBoxSettingsActivity.class, box.getIntent()).getWindow().getDecorView(),
                R.id.notification_box_call).isChecked());
    }

    @Test
    public void callEffectPreviewBlinksTorchUntilLeft() {
        // A flash camera and the flash service must both exist before the preview can drive the
        // torch.
        TestDevice.addFlashCamera();
        TestDevice.startFlashService();
        ActivityController<InCallPreviewActivity> preview = Robolectric.buildActivity(InCallPreviewActivity.class,
                openedBy(R.id.setting_call_effect, InCallPreviewActivity.class)).setup();
        // The first idle lights the torch; after that it flips every 250 ms: on, then off at 250,
        // then on again at 500.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestDevice.torchOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(TestDevice.torchOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(TestDevice.torchOn());
        // Once the preview is destroyed and one more second has passed, the torch must be off.
        preview.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(TestDevice.torchOn());
        TestDevice.stopFlashService();
    }

    @Test
    public void blockListShowsStoredNumbersOrNone() {
        // One intent serves both launches below, so only the stored list changes between them.
        Intent intent = openedBy(R.id.setting_block_list, BlockListActivity.class);
        Activity none = show(BlockListActivity.class, intent);
        assertEquals(0, ((ListView) none.findViewById(R.id.block_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.block_list_empty).getVisibility());
        // Numbers are stored as one comma-separated string in the "call_end" store under
        // "block_list".
        PreferenceStore.getInstance("call_end").putString("block_list", "5550100,5550199");
        Activity two = show(BlockListActivity.class, intent);
        // Items keep their stored order: position 1 holds the second number, and the empty view is
        // hidden.
        assertEquals("5550199", ((ListView) two.findViewById(R.id.block_list)).getAdapter().getItem(1));
        assertEquals(View.GONE, two.findViewById(R.id.block_list_empty).getVisibility());
    }
}
