/*
 * Holds no fields; the matching reply is a FlashStateEventOneTime.
 */
package com.alvilix.fastestflashlight.event;

public class FlashStateQueryEventOneTime {
}
