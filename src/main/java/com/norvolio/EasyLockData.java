/*
 * Holds a widget's id, display name and tracker id, with no setters. It is Serializable so that
 * EasyLockWidget can put it in an intent extra and read it back when the widget is tapped.
 */
package com.norvolio;

import java.io.Serializable;

public class EasyLockData implements Serializable {
    private int id;
    private String name;
    private int trackerId;

    public EasyLockData(int id, String name, int trackerId) {
        this.id = id;
        this.name = name;
        this.trackerId = trackerId;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getTrackerId() {
        return this.trackerId;
    }
}
