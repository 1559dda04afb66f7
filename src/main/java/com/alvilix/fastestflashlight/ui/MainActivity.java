package com.alvilix.fastestflashlight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.ui.flash.FlashFragment;

/**
 * The launcher screen: the flash screen, with the settings laid over it on demand.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The live main screen, or null when there is none.
     */
    public static MainActivity current;

    private FlashFragment flashFragment;
    private SettingFragment settingFragment;
    private int navPage;

    /**
     * navPage 2 turns the screen light on, 0 just opens the app; from tells who opened it.
     */
    public static Intent createIntent(Context context, int navPage, int from) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("nav_page", navPage);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        current = this;
        FragmentManager fm = getSupportFragmentManager();
        flashFragment = (FlashFragment) fm.findFragmentByTag("flash");
        settingFragment = (SettingFragment) fm.findFragmentByTag("setting");
        if (flashFragment == null) {
            flashFragment = FlashFragment.newInstance(getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
            fm.beginTransaction().add(R.id.main_container, flashFragment, "flash").commit();
        }
        navPage = getIntent().getIntExtra("nav_page", 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        navPage = intent.getIntExtra("nav_page", 0);
    }

    /**
     * The requested page is opened here, once the flash screen's views exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navPage == 2) {
            flashFragment.toggleSeekView();
        }
        navPage = 0;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Lays the settings over the flash screen, or shows them again; the reveal radius is the
     * screen's diagonal, so the reveal covers it from any centre.
     */
    public void showSettings() {
        View container = findViewById(R.id.main_container);
        SettingFragment.revealRadius = (int) Math.hypot(container.getWidth(), container.getHeight());
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, settingFragment, "setting").commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(settingFragment).commit();
        }
    }

    public void hideSettingFragment(View doneView) {
        if (settingFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(settingFragment).commit();
        }
    }

    /**
     * FlashFragment asks for the camera through this activity, so the answer is passed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flashFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
