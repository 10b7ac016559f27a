package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.exception.MTException;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: follows one connection to a beacon.
 */
public interface ConnectionStatueListener {
    void onUpdateConnectionStatus(ConnectionStatus status, GetPasswordListener getPasswordListener);

    void onError(MTException e);
}
