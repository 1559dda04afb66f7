/*
 * Constant strings for event category and action names, grouped by role in nested classes.
 */
package com.alvilix.fastestflashlight.firebase.viistep.event;

public class FirebaseEventKeys {

    public static class EventCategory {
        public static final String CHARGE_LOCKER = "charge_locker";
    }

    public static class EventAction {
        public static final String SWITCH = "switch";
    }
}
