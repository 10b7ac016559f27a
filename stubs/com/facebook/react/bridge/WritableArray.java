package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableArray: an array that a module fills for JavaScript.
 */
public interface WritableArray {
    void pushMap(WritableMap map);
}
