package com.minew.beaconplus.sdk.enums;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the frame types that the app names.
 */
public enum FrameType {
    FrameNone(0),
    FrameiBeacon(1),
    FrameUID(2),
    FrameURL(3),
    FrameLineBeacon(4),
    FrameTLM(5),
    FrameDeviceInfo(6);

    private final int value;

    FrameType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
