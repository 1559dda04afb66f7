/*
 * Stand-in for the charge-locker library (com.tfzt.chargelockerlibrary): its configuration, whose
 * enabled state follows ChargeLockManager.
 */
package com.tfzt.chargelockerlibrary;

import com.tfzt.chargelockerlibrary.manager.ChargeLockManager;

public class ChargeLockerConfig {

    private static final ChargeLockerConfig INSTANCE = new ChargeLockerConfig();

    public static ChargeLockerConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ChargeLockManager.getInstance().isEnabled();
    }
}
