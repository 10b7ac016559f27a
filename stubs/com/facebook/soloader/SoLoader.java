package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for React Native's SoLoader: the React Native stand-in loads no native library.
 */
public class SoLoader {
    /**
     * Empty here, unlike the real setup.
     */
    public static void init(Context context, boolean nativeExopackage) {
    }
}
