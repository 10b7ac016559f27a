package com.minew.beaconplus.sdk.frames;

import com.minew.beaconplus.sdk.enums.FrameType;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: a frame that a beacon advertises in one of its slots.
 */
public class MinewFrame {
    private FrameType frameType = FrameType.FrameNone;
    private int curSlot;
    private int advInterval;
    private int advtxPower;
    private int radiotxPower;

    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    public int getCurSlot() {
        return curSlot;
    }

    public void setCurSlot(int curSlot) {
        this.curSlot = curSlot;
    }

    public int getAdvInterval() {
        return advInterval;
    }

    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    public int getAdvtxPower() {
        return advtxPower;
    }

    public void setAdvtxPower(int advtxPower) {
        this.advtxPower = advtxPower;
    }

    public int getRadiotxPower() {
        return radiotxPower;
    }

    public void setRadiotxPower(int radiotxPower) {
        this.radiotxPower = radiotxPower;
    }
}
