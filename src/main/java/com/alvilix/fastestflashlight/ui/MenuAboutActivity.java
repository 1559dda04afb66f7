/*
 * Shows the about screen and fills its version line from the installed package's versionName,
 * formatted through the about_version string resource.
 */
package com.alvilix.fastestflashlight.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;

/**
 * The app's name and version.
 */
public class MenuAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_about);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup throws NameNotFoundException, the version text stays as the layout set it and
            // only a debug log is written.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("MenuAboutActivity", "no package info", e);
        }
    }
}
