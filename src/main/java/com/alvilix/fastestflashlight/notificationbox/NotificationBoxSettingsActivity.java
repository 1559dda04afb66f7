/*
 * Shows two setting rows, the flash on incoming calls and the flash on new SMS, filled from
 * AppSettings when the screen is created. Each tap flips the tapped row's check and writes the new
 * value straight back to AppSettings, so there is no separate save step.
 */
package com.alvilix.fastestflashlight.notificationbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.config.AppSettings;
import com.alvilix.fastestflashlight.widget.SettingItem;

/**
 * Flash-notification settings: the flash on incoming calls and on new SMS.
 */
public class NotificationBoxSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private SettingItem mCallItem;
    private SettingItem mSmsItem;

    /**
     * @param from where the screen is opened from (1: the settings screen)
     */
    public static Intent createIntent(Activity activity, int from) {
        return new Intent(activity, NotificationBoxSettingsActivity.class).putExtra("from", from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_box_settings);
        mCallItem = (SettingItem) findViewById(R.id.notification_box_call);
        mSmsItem = (SettingItem) findViewById(R.id.notification_box_sms);
        // The rows show the saved values each time the screen is created.
        mCallItem.setCheck(AppSettings.getInstance().isCallLedEnabled());
        mSmsItem.setCheck(AppSettings.getInstance().isSmsLedEnabled());
        mCallItem.setOnClickListener(this);
        mSmsItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rows get this listener, so the cast holds, and any click that is not from
        // the call row comes from the SMS row.
        SettingItem item = (SettingItem) v;
        // The new value is the opposite of what the row shows, e.g. a checked row becomes
        // unchecked and false is saved.
        boolean checked = !item.isChecked();
        item.setCheck(checked);
        if (item == mCallItem) {
            AppSettings.getInstance().setCallLedEnabled(checked);
        } else {
            AppSettings.getInstance().setSmsLedEnabled(checked);
        }
    }
}
