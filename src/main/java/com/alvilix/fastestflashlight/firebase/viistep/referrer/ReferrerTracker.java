package com.alvilix.fastestflashlight.firebase.viistep.referrer;

import android.content.Context;
import android.net.Uri;

import com.alvilix.fastestflashlight.util.prefs.PreferenceStore;

/**
 * Takes the install referrer (a query string such as "utm_source=fb&utm_medium=banner") and
 * keeps its source.
 */
public class ReferrerTracker {
    public String referrer;

    public ReferrerTracker(Context context) {
    }

    /**
     * Keeps the referrer's utm_source (null when it has none) and returns it.
     */
    public String fetchSource() {
        String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
        PreferenceStore.getInstance("referrer").putString("utm_source", source);
        return source;
    }
}
