/*
 * Carries no fields; its type alone is the message.
 */
package com.alvilix.fastestflashlight.event;

public class FlashForceStopEvent {
}
