package com.alvilix.fastestflashlight.config;

import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

/**
 * The user's settings, stored in the "app_settings" preference file.
 */
public class AppSettings {

    private static AppSettings instance;

    private final PreferenceStore store = PreferenceStore.getInstance("app_settings");

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isStartupEnabled() {
        return store.getBoolean("startup", true);
    }

    public void setStartupEnabled(boolean enabled) {
        store.putBoolean("startup", enabled);
    }

    public boolean isLockScreenEnabled() {
        return store.getBoolean("lock_screen");
    }

    public void setLockScreenEnabled(boolean enabled) {
        store.putBoolean("lock_screen", enabled);
    }

    public boolean isNotificationEnabled() {
        return store.getBoolean("notification", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        store.putBoolean("notification", enabled);
    }

    public boolean isCallLedEnabled() {
        return store.getBoolean("call_led");
    }

    public void setCallLedEnabled(boolean enabled) {
        store.putBoolean("call_led", enabled);
    }

    public boolean isSmsLedEnabled() {
        return store.getBoolean("sms_led");
    }

    public void setSmsLedEnabled(boolean enabled) {
        store.putBoolean("sms_led", enabled);
    }

    public boolean isCallEffectEnabled() {
        return store.getBoolean("call_effect");
    }

    public boolean isRecommendWallpaperEnabled() {
        return store.getBoolean("recommend_wallpaper");
    }

    public void setRecommendWallpaperEnabled(boolean enabled) {
        store.putBoolean("recommend_wallpaper", enabled);
    }

    public boolean isShowEndCallEnabled() {
        return store.getBoolean("show_end_call");
    }

    public void setShowEndCallEnabled(boolean enabled) {
        store.putBoolean("show_end_call", enabled);
    }

    public void setAccessGranted(boolean granted) {
        store.putBoolean("access_granted", granted);
    }

    /**
     * false until the settings screen was opened once (the red dot on the gear).
     */
    public boolean isSettingVisited() {
        return store.getBoolean("setting_visited");
    }

    public void setSettingVisited(boolean visited) {
        store.putBoolean("setting_visited", visited);
    }

    /**
     * Whether opening the app from home turns the light on; nothing sets it, so the default holds.
     */
    public boolean isAutoOpen() {
        return store.getBoolean("auto_open", true);
    }

    /**
     * 1 keeps the torch off when the main screen starts; nothing sets it, so the default 0 holds.
     */
    public long getLightMode() {
        return store.getInt("light_mode", 0);
    }
}
