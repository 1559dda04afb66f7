package com.bellenor.appchangead;

import android.app.Activity;

/**
 * Holds the activity that may host full-screen ads when AdManager has none of its own.
 */
public class LiveActivity {
    public static Activity current;
}
