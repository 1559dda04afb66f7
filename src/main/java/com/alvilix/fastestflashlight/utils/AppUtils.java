/*
 * Checks whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means the package is absent and yields false.
 */
package com.alvilix.fastestflashlight.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
