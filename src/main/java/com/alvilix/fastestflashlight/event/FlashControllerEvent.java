package com.alvilix.fastestflashlight.event;

/**
 * Drives FlashNotiService's flash: request sets the level (and start turns it on), stop turns it
 * off, and neither toggles it.
 */
public class FlashControllerEvent {

    public final boolean request;
    public final int level;
    public final boolean start;
    public final boolean stop;

    FlashControllerEvent(boolean request, int level, boolean start, boolean stop) {
        this.request = request;
        this.level = level;
        this.start = start;
        this.stop = stop;
    }
}
