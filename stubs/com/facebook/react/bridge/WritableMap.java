package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap: a map that a module or JavaScript fills.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putArray(String key, WritableArray value);
}
