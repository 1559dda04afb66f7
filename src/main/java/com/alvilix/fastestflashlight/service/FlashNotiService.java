/*
 * Runs the flashlight from a long-lived service. onCreate registers with the EventBus, registers
 * ActionReceiver for in-app, notification and widget broadcasts, and posts an optional foreground
 * notification. It then creates a FlashLightPresenter, which reports back through
 * onFlashStateChanged. Most static helpers send broadcasts restricted to the app package, which
 * ActionReceiver handles, so they only take effect while the service exists. State changes go out
 * three ways: through the notification icons, as a FlashStateEvent on the EventBus, and as a
 * flashlight.state broadcast. The static started flag, set at the end of onCreate and cleared in
 * onDestroy, is combined with a running-service check in isRunning.
 */
package com.alvilix.fastestflashlight.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.app.AppApplication;
import com.alvilix.fastestflashlight.config.AppSettings;
import com.alvilix.fastestflashlight.event.FlashControllerEvent;
import com.alvilix.fastestflashlight.event.FlashEventFactory;
import com.alvilix.fastestflashlight.event.FlashForceStopEvent;
import com.alvilix.fastestflashlight.event.FlashStateEvent;
import com.alvilix.fastestflashlight.event.FlashStateEventOneTime;
import com.alvilix.fastestflashlight.event.FlashStateQueryEvent;
import com.alvilix.fastestflashlight.event.FlashStateQueryEventOneTime;
import com.alvilix.fastestflashlight.flash.presenter.FlashLightPresenter;
import com.alvilix.fastestflashlight.flash.presenter.contract.FlashState;
import com.alvilix.fastestflashlight.flash.presenter.contract.FlashStateListener;
import com.alvilix.fastestflashlight.flash.controller.FlashControllerFactory;
import com.alvilix.fastestflashlight.flash.controller.FlashRequest;
import com.alvilix.fastestflashlight.util.AppNavigator;
import com.alvilix.fastestflashlight.util.PermissionUtil;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;
import com.alvilix.fastestflashlight.statistics.StatisticsLogger;
import com.alvilix.fastestflashlight.ui.MainActivity;
import com.alvilix.fastestflashlight.ui.flash.FlashFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlashNotiService extends Service implements FlashStateListener {

    /**
     * Static and shared with isRunning; it is true only from the end of onCreate until the start
     * of onDestroy.
     */
    public static boolean started = false;

    private AppSettings config;
    /**
     * Null when notifications are disabled or after a dismiss; updateNotification and
     * setNotificationVisible treat null as "not shown".
     */
    private Notification notification;
    private ActionReceiver actionReceiver;
    private FlashLightPresenter presenter;

    public static void startService(Context context) {
        Intent intent = new Intent(context, FlashNotiService.class);
        context.startService(intent);
    }

    /**
     * Both PermissionUtil's check for the name "FlashNotiService" and the started flag must be
     * true, so a service that has not finished onCreate reports false.
     */
    public static boolean isRunning(Context context) {
        Log.d("FlashNotiService", "queryState: started =" + started);
        boolean serviceRunning = PermissionUtil.isServiceRunning(context, "FlashNotiService");
        return serviceRunning && started;
    }

    /**
     * Stopping leads to onDestroy, which clears started, unregisters the receivers and releases
     * the presenter.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, FlashNotiService.class);
        context.stopService(intent);
    }

    /**
     * ActionReceiver turns this on/off broadcast into a plain presenter.toggle(), without the
     * widget update or statistics that the notification action adds.
     */
    public static void toggleFlashlight(Context context) {
        if (context == null)
            return;
        Intent i = new Intent();
        i.setAction("com.alvilix.fastestflashlight.flashlight.on.off");
        i.setPackage("com.alvilix.fastestflashlight");
        context.sendBroadcast(i);
    }

    /**
     * query flash light flash state
     */
    public static void queryFlashState(Context context) {
        if (context == null)
            return;
        Intent i = new Intent();
        i.setAction("com.alvilix.fastestflashlight.flashlight.query.state");
        i.setPackage("com.alvilix.fastestflashlight");
        context.sendBroadcast(i);
    }

    /**
     * Levels 0 to 4 inclusive pass, and anything else throws before any broadcast is sent; the
     * level travels in the LEVEL extra and becomes a FlashRequest in ActionReceiver.
     */
    public static void blinkFlashlight(Context context, int level) {
        if (level < 0 || level > 4)
            throw new IllegalArgumentException("unknow flashlight blink level");
        Intent i = new Intent();
        i.setAction("com.alvilix.fastestflashlight.flashlight.blink");
        i.setPackage("com.alvilix.fastestflashlight");
        i.putExtra("LEVEL", level);
        context.sendBroadcast(i);
    }

    /**
     * dismiss notification
     */
    public static void dismissNotification(Context context, boolean showNotification) {
        // The NOTIFICATION extra is the wanted visibility: true re-shows a hidden notification,
        // false removes it and drops foreground status.
        Intent i = new Intent();
        i.setAction("com.alvilix.fastestflashlight.flashlight.dismiss_notify");
        i.setPackage("com.alvilix.fastestflashlight");
        i.putExtra("NOTIFICATION", showNotification);
        context.sendBroadcast(i);
    }

    /**
     * Tells the widget the flash is closed right away, without waiting for the service to act on
     * the stop broadcast.
     */
    public static void forceStopFlashlight(Context context) {
        Intent i = new Intent();
        i.setAction("com.alvilix.fastestflashlight.flashlight.force.stop");
        i.setPackage("com.alvilix.fastestflashlight");
        context.sendBroadcast(i);
        sendWidgetStateClosed(context);
    }

    public static void sendWidgetStateClosed(Context context) {
        // Unlike the flashlight actions, this broadcast has no package set, so any receiver
        // registered for com.alvilix.widget.UPDATE_STATE can get it.
        Intent stateIntent = new Intent("com.alvilix.widget.UPDATE_STATE");
        stateIntent.putExtra("is_open", false);
        context.sendBroadcast(stateIntent);
    }

    /**
     * The notification is built before the presenter is created and attached, so state callbacks
     * from the presenter find it already set; started becomes true only after everything else is
     * ready.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("FlashNotiService", "onCreate:");
        config = AppSettings.getInstance();
        EventBus.getDefault().register(this);
        createActionReceiver();
        registerActionReceiver();
        showNotification();
        presenter = new FlashLightPresenter(FlashControllerFactory.create(this), this);
        presenter.attach();
        started = true;
    }

    private boolean isNotificationEnabled() {
        return config.isNotificationEnabled();
    }

    /**
     * Returns early when notifications are disabled, leaving notification null so every icon
     * update is skipped. Otherwise it builds a RemoteViews layout with three tap targets and
     * promotes the service to the foreground with id 4617.
     */
    private void showNotification() {
        if (!isNotificationEnabled()) {
            return;
        }
        final RemoteViews noti_view = new RemoteViews(getPackageName(), R.layout.notify_page);

        // This broadcast has no package set; ActionReceiver handles it as notify.on.off, which
        // also updates the widget and logs statistics.
        Intent onoffIntent = new Intent();
        onoffIntent.setAction("com.alvilix.fastestflashlight.flashlight.notify.on.off");
        PendingIntent onoffIntentPend = PendingIntent
                .getBroadcast(this, 0, onoffIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Request codes 2 and 0 keep the two MainActivity PendingIntents distinct. Equality
        // ignores extras, so with a shared code FLAG_UPDATE_CURRENT would overwrite one page's
        // extras with the other's.
        Intent screenIntent = MainActivity
                .createIntent(this, 2, 2);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent screenIntentPend = PendingIntent
                .getActivity(this, 2, screenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Intent openAppIntent = MainActivity.createIntent(this, 0, 2);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openAppIntentPend = PendingIntent
                .getActivity(this, 0, openAppIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        noti_view.setOnClickPendingIntent(R.id.notify_app_logo, openAppIntentPend);
        noti_view.setOnClickPendingIntent(R.id.notify_flash_logo, onoffIntentPend);
        noti_view.setOnClickPendingIntent(R.id.notify_screen_logo, screenIntentPend);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        notification = builder.setContent(noti_view)
                .setTicker(getResources().getString(R.string.noti_on))
                .setSmallIcon(getNotificationIcon())
                .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
                .build();
        // FLAG_NO_CLEAR keeps a clear-all action from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Every icon setter re-posts under this same id 4617, so each one replaces this
        // notification instead of adding another.
        startForeground(4617, notification);
    }

    /**
     * API 21 and later use icon_white120; earlier versions use icon120.
     */
    private int getNotificationIcon() {
        boolean useLollipopIcon = Build.VERSION.SDK_INT >= 21;
        return useLollipopIcon ? R.drawable.icon_white120 : R.drawable.icon120;
    }

    private void createActionReceiver() {
        actionReceiver = new ActionReceiver();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvilix.fastestflashlight.flashlight.on.off");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.notify.on.off");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.blink");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.screen");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.app.home");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.query.state");
        filter.addAction("com.alvilix.fastestflashlight.flashlight.force.stop");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.alvilix.fastestflashlight.flashlight.dismiss_notify");
        //also listen external widget event
        filter.addAction("com.alvilix.widget.ICON_CLICK");
        filter.addAction("com.alvilix.widget.GET_STATE");
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("FlashNotiService", "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the presenter. The factory-built event updates the notification and goes out in
     * the STATE broadcast, while EventBus subscribers get a separately constructed
     * FlashStateEvent(state).
     */
    @Override
    public void onFlashStateChanged(FlashState state) {
        FlashStateEvent event = FlashEventFactory.create(state);
        updateNotification(event);
        EventBus.getDefault().post(new FlashStateEvent(state));

        Intent i = new Intent();
        i.setPackage("com.alvilix.fastestflashlight");
        i.setAction("com.alvilix.fastestflashlight.flashlight.state");
        i.putExtra("STATE", event);
        sendBroadcast(i);
    }

    /**
     * Example: active with torch and screen off shows the icon with the off image, and torch or
     * screen on shows it with the on image. Fully inactive hides the icon only when iconHidden is
     * non-zero; otherwise it is left as it was.
     */
    private void updateNotification(FlashStateEvent event) {
        if (notification == null) { // dismissed, or never shown
            return;
        }
        if (event.active || event.torchOn || event.screenOn) {
            showFlashIcon();
            if (event.torchOn || event.screenOn) {
                setFlashOnIcon();
            } else {
                setFlashOffIcon();
            }
        } else {
            if (event.iconHidden != 0) {
                hideFlashIcon();
            }
        }
    }

    /**
     * Each setter changes one property of the shared RemoteViews and re-posts through
     * startForeground with the same id to refresh it. They do nothing when notifications are
     * disabled.
     */
    private void setFlashOffIcon() {
        if (isNotificationEnabled()) {
            notification.contentView
                    .setImageViewResource(R.id.notify_flash_logo, R.drawable.bt_flashlight_off);
            startForeground(4617, notification);
        }
    }

    private void setFlashOnIcon() {
        if (isNotificationEnabled()) {
            notification.contentView
                    .setImageViewResource(R.id.notify_flash_logo, R.drawable.bt_flashlight_on);
            startForeground(4617, notification);
        }
    }

    private void showFlashIcon() {
        if (isNotificationEnabled()) {
            notification.contentView.setViewVisibility(R.id.notify_flash_logo, View.VISIBLE);
            startForeground(4617, notification);
        }
    }

    private void hideFlashIcon() {
        if (isNotificationEnabled()) {
            notification.contentView.setViewVisibility(R.id.notify_flash_logo, View.GONE);
            startForeground(4617, notification);
        }
    }

    /**
     * A request event submits its level and starts only if start is set; a stop event clears the
     * request and stops; anything else toggles. request is checked first, so an event with both
     * request and stop never stops.
     */
    @Subscribe
    public void onFlashControllerEvent(FlashControllerEvent event) {
        if (presenter == null) {
            Log.w("FlashNotiService", "onFlashControllerEvent: FlashLightPresenter null!!");
            return;
        }
        if (event.request) {
            FlashRequest.Builder request = new FlashRequest.Builder();
            request.setLevel(event.level);
            presenter.submitRequest(request);
            if (event.start) {
                presenter.start();
            }
            return;
        }
        if (event.stop) {
            presenter.submitRequest(null);
            presenter.stop();
            return;
        }
        presenter.toggle();
    }

    /**
     * Unlike onFlashControllerEvent, a missing presenter throws here instead of being logged.
     */
    @Subscribe
    public void onFlashForceStopEvent(FlashForceStopEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        presenter.submitRequest(null);
        presenter.stop();
    }

    /**
     * Replies by posting the current state, and a null state gets no reply; the OneTime variant
     * below differs only in the event type it posts.
     */
    @Subscribe
    public void onFlashStateQueryEvent(FlashStateQueryEvent event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        FlashState state = presenter.getState();
        if (state == null)
            return;
        EventBus.getDefault().post(new FlashStateEvent(state));
    }

    @Subscribe
    public void onFlashStateQueryEventOneTime(FlashStateQueryEventOneTime event) {
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        FlashState state = presenter.getState();
        if (state == null)
            return;
        EventBus.getDefault().post(new FlashStateEventOneTime(state));
    }

    /**
     * Clears started first, so isRunning turns false before teardown, then unregisters from the
     * EventBus and the broadcast receiver and releases the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("FlashNotiService", "onDestroy:");
        started = false;
        EventBus.getDefault().unregister(this);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Registered with registerReceiver, so it only gets the actions added in
     * registerActionReceiver and runs them on the main thread.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a String throws on null, but intents delivered through the filter always
            // carry one of the registered actions.
            switch (intent.getAction()) {

                case "com.alvilix.fastestflashlight.flashlight.on.off":
                    if (presenter != null) {
                        presenter.toggle();
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;

                // Branches on the state before toggling. If the flash is off, it sends the open
                // broadcast, submits a level-0 request and tells the widget is_open=true. If on,
                // it tells the widget is_open=false. reportToggleClick runs first, so it also sees
                // the state before the toggle.
                case "com.alvilix.fastestflashlight.flashlight.notify.on.off":
                    reportToggleClick();
                    if (presenter != null) {
                        if (!presenter.isOn()) {
                            FlashFragment.sendOpenBroadcast(context);
                            // Submitting before toggle() means the request is already in place
                            // when the presenter switches on.
                            presenter.submitRequest(new FlashRequest.Builder(0));
                            Intent stateIntent = new Intent("com.alvilix.widget.UPDATE_STATE");
                            stateIntent.putExtra("is_open", true);
                            context.sendBroadcast(stateIntent);
                        } else {
                            Intent stateIntent = new Intent("com.alvilix.widget.UPDATE_STATE");
                            stateIntent.putExtra("is_open", false);
                            context.sendBroadcast(stateIntent);
                        }
                        presenter.toggle();

                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;
                case "com.alvilix.fastestflashlight.flashlight.blink":
                    if (presenter != null) {
                        // A missing LEVEL extra means 0, and no range check happens here; only
                        // blinkFlashlight checks the range.
                        int level = intent.getIntExtra("LEVEL", 0);
                        presenter.submitRequest(new FlashRequest.Builder(level));
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;
                case "com.alvilix.fastestflashlight.flashlight.app.home":
                    openMainActivity(context, 0);
                    break;
                // The level-0 request and toggle happen only while the flash is on. The warning is
                // also logged when the presenter exists but the flash is off. MainActivity then
                // opens on page 2 in every case.
                case "com.alvilix.fastestflashlight.flashlight.screen":
                    if (presenter != null && presenter.isOn()) {
                        presenter.submitRequest(new FlashRequest.Builder(0));
                        presenter.toggle();
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    openMainActivity(context, 2);
                    break;
                // Unlike onFlashStateChanged, this wraps the state in a plain FlashStateEvent
                // rather than the factory-built one, and sends it even when the state is null.
                case "com.alvilix.fastestflashlight.flashlight.query.state":
                    if (presenter != null) {
                        FlashState state = presenter.getState();
                        Intent i = new Intent();
                        i.setPackage("com.alvilix.fastestflashlight");
                        i.setAction("com.alvilix.fastestflashlight.flashlight.state");
                        i.putExtra("STATE", new FlashStateEvent(state));
                        sendBroadcast(i);
                    } else {
                        Log.w("FlashNoti$Receiver", "PendingIntentReceiver#onReceive: null FlashLightPresenter!!!");
                    }
                    break;
                // onScreenOff has an empty body, so screen-off broadcasts have no effect.
                case Intent.ACTION_SCREEN_OFF:
                    onScreenOff();
                    break;
                case "com.alvilix.fastestflashlight.flashlight.dismiss_notify":
                    // Defaults to true, so an intent without the extra shows the notification.
                    boolean showNotification = intent.getBooleanExtra("NOTIFICATION", true);
                    setNotificationVisible(showNotification);
                    break;
                // Unlike the other actions, a missing presenter throws here instead of being
                // logged.
                case "com.alvilix.fastestflashlight.flashlight.force.stop":
                    if (presenter == null) {
                        throw new IllegalStateException("FlashLightPresenter null!!");
                    }
                    presenter.submitRequest(null);
                    presenter.stop();
                    break;

                // A widget tap is re-sent as notify.on.off, so it goes through the same
                // statistics, widget update and toggle path as the notification button.
                case "com.alvilix.widget.ICON_CLICK": {
                    Intent intentNoti = new Intent("com.alvilix.fastestflashlight.flashlight.notify.on.off");
                    sendBroadcast(intentNoti);
                }
                break;
                // Tells the widget the current on/off state; with no presenter, nothing is sent.
                case "com.alvilix.widget.GET_STATE": { // some one request state from widget
                    if (presenter != null) {
                        if (presenter.isOn()) {
                            Intent stateIntent = new Intent(
                                    "com.alvilix.widget.UPDATE_STATE");
                            stateIntent.putExtra("is_open", true);
                            context.sendBroadcast(stateIntent);
                        } else {
                            Intent stateIntent = new Intent(
                                    "com.alvilix.widget.UPDATE_STATE");
                            stateIntent.putExtra("is_open", false);
                            context.sendBroadcast(stateIntent);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The counter grows only while the flash is still on, i.e. when this click turns it off; for
     * example, a stored 3 becomes 4. The event name is then chosen from that same pre-toggle
     * state.
     */
    private void reportToggleClick() {
        if (presenter != null) {
            if (presenter.isOn()) {
                int clickCount = PreferenceStore.getInstance("default_sharepreferences_file_name")
                        .getInt("CLICK_SWITCH_BUTTON_ON", 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt("CLICK_SWITCH_BUTTON_ON",
                        clickCount + 1);
            }
            StatisticsLogger.logEvent(AppApplication.getAppContext(),
                    presenter.isOn() ? "lig_close" : "lig_open",
                    3);
        }
    }

    /**
     * true shows the notification only if it is hidden, rebuilding it through showNotification,
     * which still honors the enabled setting. false drops the reference and leaves the foreground
     * with removal, so icon updates are skipped until it is shown again.
     */
    private void setNotificationVisible(boolean isVisible) {
        if (isVisible) {
            if (notification == null) {
                showNotification();
            }
            return;
        }

        //hide
        if (notification != null) {
            notification = null;
            stopForeground(true);
        }
    }

    /**
     * navPage picks the MainActivity page (0 for app.home, 2 for screen). NEW_TASK is needed
     * because context is a receiver context, and a failing AppNavigator.recordOpen is printed
     * without undoing the launch.
     */
    private void openMainActivity(Context context, int navPage) {
        Intent intentC = MainActivity.createIntent(context, navPage, 2);
        intentC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentC);
        try {
            AppNavigator.recordOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onScreenOff() {
    }
}
