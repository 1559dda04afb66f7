/*
 * Stand-in for the charge-locker library (com.tfzt.chargelockerlibrary): the event posted when the
 * battery state changes; the receiver reads the level from ChargeMonitor.
 */
package com.tfzt.chargelockerlibrary.event;

public class BatteryEvent {
}
