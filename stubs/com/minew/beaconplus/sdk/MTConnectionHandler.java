package com.minew.beaconplus.sdk;

import com.minew.beaconplus.sdk.exception.MTException;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.minew.beaconplus.sdk.interfaces.OperationCallback;
import com.minew.beaconplus.sdk.model.Trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: a beacon's frames and the triggers paired with them by index, and the writes that a
 * connected beacon accepts.
 */
public class MTConnectionHandler {
    public final List<MinewFrame> allFrames = new ArrayList<>();
    public final List<Trigger> triggers = new ArrayList<>();

    ConnectionStatueListener connectionListener;
    boolean connected;

    /**
     * Puts the frame in place of the one in that slot.
     */
    public void writeSlotFrame(MinewFrame frame, int slot, OperationCallback callback) {
        if (!connected) {
            callback.onOperation(false, new MTException("Beacon not connected"));
            return;
        }
        for (int i = 0; i < allFrames.size(); i++) {
            if (allFrames.get(i).getCurSlot() == slot) {
                allFrames.set(i, frame);
            }
        }
        callback.onOperation(true, null);
    }

    public void setTriggerCondition(Trigger trigger, OperationCallback callback) {
        if (!connected) {
            callback.onOperation(false, new MTException("Beacon not connected"));
            return;
        }
        callback.onOperation(true, null);
    }
}
