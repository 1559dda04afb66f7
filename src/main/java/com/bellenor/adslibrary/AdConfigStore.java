/*
 * Keeps one process-wide instance that loads the bundled ad_config.json raw resource and spreads
 * its values. The ad mode, per-position settings and express ids go into AdIdConfig's static
 * fields. The interval is kept for getIntervalMinutes. The promoted app's name and icon are
 * written to a shared preference file. Until load runs, all of these keep their defaults.
 */
package com.bellenor.adslibrary;

import android.content.Context;
import android.util.Log;

import com.alvilix.fastestflashlight.R;
import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The ad configuration ships with the app in res/raw/ad_config.json; there is no server.
 */
public class AdConfigStore {
    private static AdConfigStore sInstance;

    private final Context context;
    private int intervalMinutes;

    private AdConfigStore(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdConfigStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdConfigStore(context);
        }
        return sInstance;
    }

    /**
     * Reads the file and applies it: AdIdConfig's values, and the promoted app's package and icon
     * (a drawable:// URI) for the promo icon.
     */
    public void load() {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.ad_config), "UTF-8");
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            JSONObject config = new JSONObject(scanner.useDelimiter("\\A").next());
            AdIdConfig.adsMode = config.getLong("ads_mode");
            AdIdConfig.positions = config.getJSONObject("positions");
            AdIdConfig.admobExpressAltId = config.getString("admob_express_alt_id");
            AdIdConfig.admobExpressFallbackId = config.getString("admob_express_fallback_id");
            // A missing key throws JSONException partway through. Fields assigned before that key
            // keep their new values, while later ones and the preferences stay unchanged.
            intervalMinutes = config.getInt("interval_minutes");

            int icon = context.getResources().getIdentifier(config.getString("app_icon"), "drawable", context.getPackageName());
            PreferenceStore prefs = PreferenceStore.getInstance("default_sharepreferences_file_name");
            prefs.putString("app_referrer_name", config.getString("app_referrer_name"));
            prefs.putString("app_icon", "drawable://" + icon);
        } catch (JSONException e) {
            Log.d("AdConfigStore", "bad ad configuration", e);
        } finally {
            scanner.close();
        }
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }
}
