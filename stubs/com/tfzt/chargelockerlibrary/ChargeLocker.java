/*
 * Stand-in for the charge-locker library (com.tfzt.chargelockerlibrary), which can't be had here:
 * a small working replacement with only the members that the app calls.
 */
package com.tfzt.chargelockerlibrary;

import org.greenrobot.eventbus.EventBus;

public class ChargeLocker {

    /**
     * The bus that the library posts its events on; FlashFragment listens on the default bus, so
     * that is the one handed out.
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
