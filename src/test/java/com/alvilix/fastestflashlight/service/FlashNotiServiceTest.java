/*
 * Exercises FlashNotiService through its static helper intents, broadcasts limited to the app's
 * package, and EventBus events. setUp gives each test a flash camera and a freshly created
 * service, which tearDown destroys. Results come from the torch state in TestDevice, the service's
 * foreground notification, and the latest broadcast of a given action that Robolectric recorded.
 * Those helpers see every broadcast since the test began unless the record is cleared.
 */
package com.alvilix.fastestflashlight.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvilix.fastestflashlight.TestDevice;
import com.alvilix.fastestflashlight.event.FlashEventFactory;
import com.alvilix.fastestflashlight.event.FlashForceStopEvent;
import com.alvilix.fastestflashlight.event.FlashStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashNotiServiceTest {

    private Application app;
    private FlashNotiService service;
    /**
     * Set only by onState, while this test is registered on the default EventBus.
     */
    private FlashStateEvent posted;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestDevice.addFlashCamera();
        service = TestDevice.startFlashService();
    }

    @After
    public void tearDown() {
        TestDevice.stopFlashService();
    }

    @Subscribe
    public void onState(FlashStateEvent event) {
        posted = event;
    }

    private void send(String action) {
        Intent i = new Intent(action);
        // Limits delivery to the app package's receivers; idle then runs them before the caller
        // checks.
        i.setPackage("com.alvilix.fastestflashlight");
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String action) {
        // Keeps overwriting, so the result is the latest match, or null when none was sent.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private FlashStateEvent lastState() {
        return (FlashStateEvent) last("com.alvilix.fastestflashlight.flashlight.state")
                .getSerializableExtra("STATE");
    }

    private boolean widgetOpen() {
        // Reads false when the latest widget update has no is_open extra.
        return last("com.alvilix.widget.UPDATE_STATE").getBooleanExtra("is_open", false);
    }

    @Test
    public void createdServiceIsReadyInTheForeground() {
        assertTrue(lastState().isReady);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void notificationFlashButtonTogglesTorchAndWidget() {
        send("com.alvilix.fastestflashlight.flashlight.notify.on.off");
        assertTrue(TestDevice.torchOn());
        assertTrue(widgetOpen());
        send("com.alvilix.fastestflashlight.flashlight.notify.on.off");
        assertFalse(TestDevice.torchOn());
        assertFalse(widgetOpen());
    }

    @Test
    public void queriesAnswerWithTheRealState() {
        FlashNotiService.toggleFlashlight(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier broadcasts so the checks below see only the answers to the two queries.
        shadowOf(app).clearBroadcastIntents();
        FlashNotiService.queryFlashState(app);
        // queryFlashState should answer with a state broadcast and GET_STATE with a widget update,
        // and after the toggle both must say on.
        send("com.alvilix.widget.GET_STATE");
        assertTrue(lastState().isOn);
        assertTrue(widgetOpen());
    }

    @Test
    public void dismissNotificationHidesItThroughFlashChangesAndBringsItBack() {
        FlashNotiService.dismissNotification(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(service).getLastForegroundNotification());
        FlashNotiService.toggleFlashlight(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestDevice.torchOn());
        assertNull(shadowOf(service).getLastForegroundNotification());
        FlashNotiService.dismissNotification(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void forceStopTurnsTorchOff() {
        FlashNotiService.toggleFlashlight(app);
        shadowOf(Looper.getMainLooper()).idle();
        FlashNotiService.forceStopFlashlight(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestDevice.torchOn());
        assertFalse(widgetOpen());
    }

    @Test
    public void eventBusTwinsDriveTheTorch() {
        EventBus bus = EventBus.getDefault();
        // Each post is followed by its assertion with no looper idle, so every event is handled
        // within post.
        bus.post(FlashEventFactory.create(true, true, 0));
        assertTrue(TestDevice.torchOn());
        bus.post(new FlashForceStopEvent());
        assertFalse(TestDevice.torchOn());
        bus.post(FlashEventFactory.create(false, 0));
        assertTrue(TestDevice.torchOn());
        bus.post(FlashEventFactory.turnOff());
        assertFalse(TestDevice.torchOn());
        // Registered only around the refresh request, so posted holds the answer to it, which is
        // read after unregistering.
        bus.register(this);
        bus.post(FlashEventFactory.requestRefresh());
        bus.unregister(this);
        assertTrue(posted.isReady);
        assertFalse(posted.isOn);
    }
}
