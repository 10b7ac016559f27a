package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMap: a map that JavaScript hands to a module.
 */
public interface ReadableMap {
    int getInt(String name);

    String getString(String name);

    boolean getBoolean(String name);
}
