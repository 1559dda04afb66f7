package com.alvilix.fastestflashlight.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvilix.fastestflashlight.app.AppApplication;

/**
 * A named SharedPreferences file of the app. The file is looked up on each call, so a store
 * never outlives the application it was made for.
 */
public class PreferenceStore {

    private final String fileName;

    public PreferenceStore(String fileName) {
        this.fileName = fileName;
    }

    public static PreferenceStore getInstance(String fileName) {
        return new PreferenceStore(fileName);
    }

    private SharedPreferences prefs() {
        return AppApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * false when no default is given.
     */
    public boolean getBoolean(String key, Boolean... def) {
        return prefs().getBoolean(key, def.length > 0 && def[0]);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
