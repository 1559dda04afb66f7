package com.alvilix.fastestflashlight.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class AccessUtils {

    /**
     * True when accessibility is on and one of this app's accessibility services is enabled.
     */
    public static boolean isAccessEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName() + "/");
    }
}
