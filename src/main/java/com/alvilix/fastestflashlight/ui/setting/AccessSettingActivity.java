package com.alvilix.fastestflashlight.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.service.FlashGrantHintService;

/**
 * The authorize page: sends the user to the system's accessibility settings, with the hint
 * notification of FlashGrantHintService to bring them back, and ends the hint once they are back.
 */
public class AccessSettingActivity extends Activity {

    private boolean sentToSettings;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccessSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_setting);
        findViewById(R.id.access_setting_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                startService(new Intent(AccessSettingActivity.this, FlashGrantHintService.class));
                sentToSettings = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sentToSettings) {
            sentToSettings = false;
            stopService(new Intent(this, FlashGrantHintService.class));
        }
    }
}
