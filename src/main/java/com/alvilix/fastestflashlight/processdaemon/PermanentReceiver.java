/*
 * Accepts any delivered broadcast and does nothing with it, since onReceive has an empty body.
 */
package com.alvilix.fastestflashlight.processdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PermanentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
