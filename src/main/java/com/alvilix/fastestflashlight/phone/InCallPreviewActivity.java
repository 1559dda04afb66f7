package com.alvilix.fastestflashlight.phone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.service.FlashNotiService;

/**
 * Previews the incoming-call flash: the torch blinks while this screen is shown.
 */
public class InCallPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incall_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopped first, so the toggle below always turns the blinking on.
        FlashNotiService.forceStopFlashlight(this);
        FlashNotiService.blinkFlashlight(this, 2);
        FlashNotiService.toggleFlashlight(this);
    }

    @Override
    protected void onPause() {
        FlashNotiService.forceStopFlashlight(this);
        super.onPause();
    }
}
