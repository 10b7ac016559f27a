package com.minew.beaconplus.sdk.enums;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the trigger sources that the app names.
 */
public enum TriggerType {
    TRIGGER_SRC_NONE,
    MOTION_DETECT
}
