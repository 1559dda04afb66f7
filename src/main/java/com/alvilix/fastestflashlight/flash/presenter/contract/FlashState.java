package com.alvilix.fastestflashlight.flash.presenter.contract;

/**
 * What the flash is doing: ready once a camera with a flash was found, on while the light (steady
 * or blinking) runs, the level (0 steady, 1-3 blinking slow to fast, 4 SOS) and errorCode 2 when
 * the torch could not be found or switched.
 */
public class FlashState {

    public boolean ready;
    public boolean on;
    public int level;
    public int errorCode;
}
