package com.minew.beaconplus.sdk;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: one beacon, as a scan finds it. A run makes one and brings it in range through
 * MTCentralManager.bringInRange.
 */
public class MTPeripheral {
    public final MTFrameHandler mMTFrameHandler;
    public final MTConnectionHandler mMTConnectionHandler = new MTConnectionHandler();

    public MTPeripheral(String name, String mac, int rssi, int battery) {
        mMTFrameHandler = new MTFrameHandler(name, mac, rssi, battery);
    }
}
