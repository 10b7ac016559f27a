package com.minew.beaconplus.sdk.interfaces;

import com.minew.beaconplus.sdk.MTPeripheral;

import java.util.List;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: gets the beacons in range while scanning.
 */
public interface MTCentralManagerListener {
    void onScannedPeripherals(List<MTPeripheral> peripherals);
}
