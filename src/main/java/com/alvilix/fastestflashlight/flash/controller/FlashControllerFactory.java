/*
 * Lets code outside the package build a FlashController, whose constructor is package-private.
 */
package com.alvilix.fastestflashlight.flash.controller;

import android.content.Context;

public class FlashControllerFactory {

    public static FlashController create(Context context) {
        return new FlashController(context);
    }
}
