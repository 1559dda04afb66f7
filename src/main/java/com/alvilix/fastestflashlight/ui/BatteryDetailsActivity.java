/*
 * Builds its only view in code: a centred 24sp TextView filled once, in onCreate, from
 * ChargeMonitor's battery percent and charging flag. The text does not update while the screen
 * stays open.
 */
package com.alvilix.fastestflashlight.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.tfzt.chargelockerlibrary.monitor.ChargeMonitor;

/**
 * The battery screen: the level and whether the phone is charging.
 */
public class BatteryDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChargeMonitor monitor = ChargeMonitor.getInstance(this);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(24);
        // The battery_details string takes two format arguments: the percent, then the charging or
        // not-charging label.
        title.setText(getString(R.string.battery_details, monitor.getBatteryPercent(),
                getString(monitor.isCharging() ? R.string.battery_charging : R.string.battery_not_charging)));
        setContentView(title);
    }
}
