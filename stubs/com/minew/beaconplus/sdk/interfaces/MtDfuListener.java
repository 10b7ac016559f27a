package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.enums.OTAState;
import com.minew.beaconplus.sdk.exception.MTException;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: follows a firmware update.
 */
public interface MtDfuListener {
    void onOTAStateChanged(OTAState otaState);

    void onProgressChanged(int progress);

    void onError(MTException e);
}
