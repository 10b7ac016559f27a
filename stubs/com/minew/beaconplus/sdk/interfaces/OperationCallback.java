package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.exception.MTException;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: answers a write to a connected beacon.
 */
public interface OperationCallback {
    void onOperation(boolean success, MTException e);
}
