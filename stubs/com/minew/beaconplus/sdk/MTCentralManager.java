package com.minew.beaconplus.sdk;

import android.content.Context;

import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.exception.MTException;
import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.minew.beaconplus.sdk.interfaces.MTCentralManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the Bluetooth service, its scan and the connections. There is no radio: a run brings
 * beacons in range with bringInRange, and while scanning the listener gets all beacons in range
 * when it is set and each time one comes in range.
 */
public class MTCentralManager {
    private static MTCentralManager instance;

    private final Context applicationContext;
    private final List<MTPeripheral> peripheralsInRange = new ArrayList<>();
    private MTCentralManagerListener listener;
    private boolean serviceStarted;
    private boolean scanning;

    private MTCentralManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * One per process, that is per application.
     */
    public static synchronized MTCentralManager getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new MTCentralManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean startService() {
        serviceStarted = true;
        return true;
    }

    public void stopService() {
        serviceStarted = false;
        scanning = false;
    }

    public boolean isServiceStarted() {
        return serviceStarted;
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setMTCentralManagerListener(MTCentralManagerListener listener) {
        this.listener = listener;
        reportPeripherals();
    }

    public void bringInRange(MTPeripheral peripheral) {
        peripheralsInRange.add(peripheral);
        reportPeripherals();
    }

    private void reportPeripherals() {
        if (scanning && listener != null) {
            listener.onScannedPeripherals(new ArrayList<>(peripheralsInRange));
        }
    }

    /**
     * Fails while the service is stopped. Asks for the password first; any password completes the
     * connection.
     */
    public void connect(MTPeripheral peripheral, ConnectionStatueListener connectionListener) {
        if (!serviceStarted) {
            connectionListener.onError(new MTException("Service not started"));
            return;
        }
        MTConnectionHandler handler = peripheral.mMTConnectionHandler;
        handler.connectionListener = connectionListener;
        connectionListener.onUpdateConnectionStatus(ConnectionStatus.PASSWORDVALIDATING, password -> {
            handler.connected = true;
            connectionListener.onUpdateConnectionStatus(ConnectionStatus.COMPLETED, null);
        });
    }

    public void disconnect(MTPeripheral peripheral) {
        MTConnectionHandler handler = peripheral.mMTConnectionHandler;
        handler.connected = false;
        if (handler.connectionListener != null) {
            handler.connectionListener.onUpdateConnectionStatus(ConnectionStatus.DISCONNECTED, null);
            handler.connectionListener = null;
        }
    }
}
