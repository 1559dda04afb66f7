package com.alvilix.fastestflashlight.event;

import com.alvilix.fastestflashlight.flash.presenter.contract.FlashState;

public class FlashEventFactory {

    public static FlashStateEvent create(FlashState state) {
        return new FlashStateEvent(state);
    }

    /**
     * request true sets the level; false toggles the flash.
     */
    public static FlashControllerEvent create(boolean request, int level) {
        return new FlashControllerEvent(request, level, false, false);
    }

    /**
     * With request and start, sets the level and turns the flash on.
     */
    public static FlashControllerEvent create(boolean request, boolean start, int level) {
        return new FlashControllerEvent(request, level, start, false);
    }

    public static FlashControllerEvent turnOff() {
        return new FlashControllerEvent(false, 0, false, true);
    }

    public static FlashStateQueryEvent requestRefresh() {
        return new FlashStateQueryEvent();
    }
}
