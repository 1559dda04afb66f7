/*
 * Wraps a FlashState as the reply to a query; the state is stored by reference, not copied.
 */
package com.alvilix.fastestflashlight.event;

import com.alvilix.fastestflashlight.flash.presenter.contract.FlashState;

/**
 * The answer to a FlashStateQueryEventOneTime.
 */
public class FlashStateEventOneTime {

    public final FlashState state;

    public FlashStateEventOneTime(FlashState state) {
        this.state = state;
    }
}
