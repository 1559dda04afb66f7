package com.alvilix.fastestflashlight.event;

import com.alvilix.fastestflashlight.flash.presenter.contract.FlashState;

import java.io.Serializable;

/**
 * The flash state as the notification, the main screen and the "STATE" extra see it. screenOn,
 * iconHidden and source have no counterpart in FlashState and keep their defaults.
 */
public class FlashStateEvent implements Serializable {

    public boolean active;
    public boolean torchOn;
    public boolean screenOn;
    public int iconHidden;
    public boolean isReady;
    public boolean isOn;
    public boolean isSos;
    public int source;
    public int errorCode;

    public FlashStateEvent(FlashState state) {
        active = state.ready;
        isReady = state.ready;
        torchOn = state.on;
        isOn = state.on;
        isSos = state.level == 4;
        errorCode = state.errorCode;
    }
}
