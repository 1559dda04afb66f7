/*
 * Passes each received broadcast's context and intent straight to FloatViewService.handleBoot,
 * with no action filtering or other handling here.
 */
package com.alvilix.fastestflashlight.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alvilix.fastestflashlight.service.FloatViewService;

public class BootCompletedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FloatViewService.handleBoot(context, intent);
    }
}
