/*
 * Stand-in for the charge-locker library (com.tfzt.chargelockerlibrary): switches the charge lock
 * on and off. The state lives for the process, as no lock screen is shown here.
 */
package com.tfzt.chargelockerlibrary.manager;

public class ChargeLockManager {

    private static final ChargeLockManager INSTANCE = new ChargeLockManager();

    private boolean enabled;

    public static ChargeLockManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /** Frees what the lock holds; the enabled state is kept. */
    public void release() {
    }

    public boolean isEnabled() {
        return enabled;
    }
}
