/*
 * Keeps a fixed list of three themes and saves the chosen theme's id in the "theme" preference
 * store. getCurrentTheme reads the id back on each call and falls back to the first theme.
 * setTheme saves a known id and then tells every registered listener. Listeners are held until
 * they are removed, and there is one instance per process.
 */
package com.alvilix.fastestflashlight.theme;

import android.content.Context;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the chosen theme, remembered across starts, and tells the listeners when it changes.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final List<Theme> themes = Arrays.asList(
            new Theme("com.alvilix.flashlight_theme_default", R.drawable.theme_bg_default),
            new Theme("com.alvilix.flashlight_theme_green", R.drawable.theme_bg_green),
            new Theme("com.alvilix.flashlight_theme_blue", R.drawable.theme_bg_blue));
    private final List<ThemeListener> listeners = new ArrayList<>();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The saved theme, read on each call; the first theme until one is chosen.
     */
    public Theme getCurrentTheme() {
        // An id that was saved but is no longer in the list also falls through to the first theme.
        String id = PreferenceStore.getInstance("theme").getString("theme_id", "");
        for (Theme theme : themes) {
            if (theme.themeId.equals(id)) {
                return theme;
            }
        }
        return themes.get(0);
    }

    public List<Theme> getThemes() {
        return themes;
    }

    /**
     * An unknown id changes nothing.
     */
    public void setTheme(String id) {
        for (Theme theme : themes) {
            if (theme.themeId.equals(id)) {
                PreferenceStore.getInstance("theme").putString("theme_id", id);
                // Iterates over a copy of the list, so a listener can remove itself during the
                // callback without breaking the loop; listeners are told even when the id is
                // already the current one.
                for (ThemeListener listener : new ArrayList<>(listeners)) {
                    listener.onThemeChanged(theme);
                }
            }
        }
    }

    public interface ThemeListener {
        void onThemeChanged(Theme theme);
    }
}
