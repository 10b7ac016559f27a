package com.minew.beaconplus.sdk.enums;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the firmware update states that the app names.
 */
public enum OTAState {
    OTAStateStarting,
    OTAStateEnablingDfuMode,
    OTAStateCompleted,
    OTAStateAborted
}
