package com.minew.beaconplus.sdk.model;

import com.minew.beaconplus.sdk.enums.TriggerType;

/**
 * Stand-in for the Minew BeaconPlus SDK, which no registry serves: the trigger settings of one slot.
 */
public class Trigger {
    private TriggerType triggerType = TriggerType.TRIGGER_SRC_NONE;
    private int condition;
    private boolean alwaysAdvertising;
    private int advInterval;
    private int radioTxpower;

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public boolean isAlwaysAdvertising() {
        return alwaysAdvertising;
    }

    public void setAlwaysAdvertising(boolean alwaysAdvertising) {
        this.alwaysAdvertising = alwaysAdvertising;
    }

    public int getAdvInterval() {
        return advInterval;
    }

    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    public int getRadioTxpower() {
        return radioTxpower;
    }

    public void setRadioTxpower(int radioTxpower) {
        this.radioTxpower = radioTxpower;
    }
}
