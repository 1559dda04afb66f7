/*
 * Keeps an order: the flash camera and the permission exist before the activity is built, and
 * services asked for during setup run only when startRequestedServices drains them, so the torch
 * is read after each drain. It asserts nothing and prints to standard output, so it fails only on
 * an exception.
 */
package com.alvilix.fastestflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilix.fastestflashlight.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start (see README): runs the app in Robolectric as a user starts it from the launcher, with
 * a camera that has a flash, and prints what the main screen shows and the torch state.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestDevice.addFlashCamera();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before the activity is built, because setup() runs it through create and resume
        // at once.
        app.grantPermissions(Manifest.permission.CAMERA);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        startRequestedServices(app);

        System.out.println("== Main screen ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("torch on: " + TestDevice.torchOn());

        activity.findViewById(R.id.main_btn_flash_open).performClick();
        // The tap may ask for further services, so the queue is drained again before the torch is
        // read.
        startRequestedServices(app);
        System.out.println("== after tapping the flash switch ==");
        System.out.println("torch on: " + TestDevice.torchOn());
    }

    /** Creates each service the app asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    private static void startRequestedServices(ShadowApplication app) throws Exception {
        Intent intent;
        // Each call pops one queued intent, so the loop ends on an empty queue; starts asked for
        // by a service created here join the queue and run in the same loop.
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("service started: " + type.getSimpleName());
        }
        // Runs main-looper tasks the services posted, so their effects land before the caller
        // reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        // A hidden branch is skipped whole, so children of an invisible group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Resources.NotFoundException e) {
            // a generated id: no name to print
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither an id name nor text are not printed, but their children still are,
        // one indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
