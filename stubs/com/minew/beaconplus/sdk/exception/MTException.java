package com.minew.beaconplus.sdk.exception;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: an error that a beacon operation reports.
 */
public class MTException extends Exception {
    public MTException(String message) {
        super(message);
    }
}
