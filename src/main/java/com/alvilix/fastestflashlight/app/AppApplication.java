/*
 * Sets up process-wide state once the app starts: the application context and a main-looper
 * Handler, both reachable through static methods, the image loader, the ad config, and a receiver
 * that keeps screenOn current. The static getters and postOnMainThread work only after onCreate
 * has run, since both fields start null.
 */
package com.alvilix.fastestflashlight.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.bellenor.adslibrary.AdConfigStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppApplication extends Application {

    /**
     * Whether the screen is on, kept up to date from the screen on/off broadcasts.
     */
    public static boolean screenOn = true;

    private static Context appContext;
    private static Handler mainHandler;

    public static Context getAppContext() {
        return appContext;
    }

    public static void postOnMainThread(Runnable runnable) {
        // Needs onCreate to have run first; until then mainHandler is null.
        mainHandler.post(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AdConfigStore.getInstance(this).load();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than SCREEN_ON, which with this filter can only be SCREEN_OFF,
                // sets screenOn to false.
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            }
        }, filter);
    }
}
