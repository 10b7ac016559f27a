/*
 * Unlike React Native's JavaOnlyMap, which wraps a HashMap, this stub extends HashMap itself.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's JavaOnlyMap: a plain Java map behind WritableMap.
 */
public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        put(key, value);
    }
}
