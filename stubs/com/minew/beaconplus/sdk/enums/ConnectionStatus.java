package com.minew.beaconplus.sdk.enums;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the connection states that the app names.
 */
public enum ConnectionStatus {
    DISCONNECTED(0),
    PASSWORDVALIDATING(1),
    COMPLETED(2);

    private final int value;

    ConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
