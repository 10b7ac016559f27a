package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's JavaOnlyArray: a plain Java list behind WritableArray.
 */
public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
