package com.minew.beaconplus.sdk;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: what a beacon's advertising tells of it.
 */
public class MTFrameHandler {
    private final String name;
    private final String mac;
    private final int rssi;
    private final int battery;

    MTFrameHandler(String name, String mac, int rssi, int battery) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.battery = battery;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBattery() {
        return battery;
    }
}
