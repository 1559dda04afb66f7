/*
 * Stand-in for the charge-locker library (com.tfzt.chargelockerlibrary): follows the platform's
 * sticky battery broadcast and posts a BatteryEvent on ChargeLocker's bus when it changes.
 */
package com.tfzt.chargelockerlibrary.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tfzt.chargelockerlibrary.ChargeLocker;
import com.tfzt.chargelockerlibrary.event.BatteryEvent;

public class ChargeMonitor extends BroadcastReceiver {

    private static ChargeMonitor instance;

    private final Context context;
    private Intent battery;

    private ChargeMonitor(Context context) {
        this.context = context.getApplicationContext();
        battery = this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * One monitor for the application that asks.
     */
    public static synchronized ChargeMonitor getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ChargeMonitor(context);
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        battery = intent;
        ChargeLocker.getEventBus().post(new BatteryEvent());
    }

    public int getBatteryPercent() {
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : level;
    }

    public boolean isCharging() {
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public void release() {
        synchronized (ChargeMonitor.class) {
            if (instance == this) {
                context.unregisterReceiver(this);
                instance = null;
            }
        }
    }
}
