/*
 * Inflates the activity_widget_howto layout and nothing else; the screen has no state, listeners
 * or data to load.
 */
package com.alvilix.fastestflashlight.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvilix.fastestflashlight.R;

/**
 * Tells how to add the home-screen widget.
 */
public class WidgetHowtoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_howto);
    }
}
