/*
 * Keeps a floating flash button over other apps while the service runs. onCreate adds an ImageView
 * to the WindowManager and onDestroy removes it, so the button lasts as long as the service. Taps
 * go to FlashNotiService.toggleFlashlight, which drives the torch. handleBoot starts both services
 * at boot when the startup setting allows it.
 */
package com.alvilix.fastestflashlight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.config.AppSettings;

/**
 * While running, shows a small floating flash button over other apps; a tap toggles the torch.
 */
public class FloatViewService extends Service {

    private WindowManager mWindowManager;
    private ImageView mFloatView;

    /**
     * Repeated calls add no second button, because onCreate runs once per service instance.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, FloatViewService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, FloatViewService.class));
    }

    /**
     * At boot, starts the notification service and the floating button when the startup setting
     * is on; otherwise starts nothing.
     */
    public static void handleBoot(Context context, Intent intent) {
        Log.d("FloatViewService", "handleBoot: " + intent.getAction());
        if (AppSettings.getInstance().isStartupEnabled()) {
            FlashNotiService.startService(context);
            startService(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFloatView = new ImageView(this);
        mFloatView.setImageResource(R.drawable.float_view_flash);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the view's own context, which here is the service.
                FlashNotiService.toggleFlashlight(v.getContext());
            }
        });
        // TYPE_PHONE draws above other apps. FLAG_NOT_FOCUSABLE leaves key input with the window
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pinned to the end edge, which is the right edge in left-to-right layouts, and centred
        // vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        mWindowManager.addView(mFloatView, params);
    }

    @Override
    public void onDestroy() {
        mWindowManager.removeView(mFloatView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it offers no binding interface.
        return null;
    }
}
