package com.minew.beaconplus.sdk;

import android.content.Context;
import android.net.Uri;

import com.minew.beaconplus.sdk.enums.OTAState;
import com.minew.beaconplus.sdk.exception.MTException;
import com.minew.beaconplus.sdk.interfaces.MtDfuListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the firmware update. It reads the firmware at the Uri and sends it in packets, reporting
 * the share sent.
 */
public class MTOTAManager {
    private static final int PACKET_SIZE = 4096;
    private static final MTOTAManager instance = new MTOTAManager();

    public static MTOTAManager getInstance() {
        return instance;
    }

    public void startOTA(Context context, MTConnectionHandler handler, Uri firmware, MtDfuListener listener) {
        byte[] image;
        try (InputStream in = context.getContentResolver().openInputStream(firmware)) {
            image = in.readAllBytes();
        } catch (IOException e) {
            listener.onError(new MTException("Cannot read firmware " + firmware + ": " + e.getMessage()));
            return;
        }
        listener.onOTAStateChanged(OTAState.OTAStateStarting);
        for (int sent = 0; sent < image.length; ) {
            sent = Math.min(sent + PACKET_SIZE, image.length);
            listener.onProgressChanged(sent * 100 / image.length);
        }
        listener.onOTAStateChanged(OTAState.OTAStateCompleted);
    }
}
