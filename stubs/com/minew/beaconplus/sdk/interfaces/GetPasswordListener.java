package com.minew.beaconplus.sdk.interfaces;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: takes the beacon's password during the connection.
 */
public interface GetPasswordListener {
    void getPassword(String password);
}
