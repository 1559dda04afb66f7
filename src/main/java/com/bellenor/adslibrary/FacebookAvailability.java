package com.bellenor.adslibrary;

import android.content.Context;

import com.alvilix.fastestflashlight.utils.AppUtils;

/**
 * Facebook fills its ads only on devices with the Facebook app.
 */
public class FacebookAvailability {
    public static boolean isAvailable(Context context) {
        return AppUtils.isInstalled(context, "com.facebook.katana");
    }
}
