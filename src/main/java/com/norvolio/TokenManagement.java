/*
 * Keeps one authentication token string in private SharedPreferences under a fixed key.
 * EasyLockWidget reads it before sending requests.
 */
package com.norvolio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * It contains information about the authentication token
 */
public class TokenManagement {
    private static final String PREF_NAME = "com.norvolio.TokenManagement";
    private static final String PREF_TOKEN_KEY = "AUTH_TOKEN";

    /**
     * Returns null when no token has been stored.
     */
    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_TOKEN_KEY, null);
    }

    /**
     * apply commits the edit asynchronously, so the call returns before the write reaches disk.
     */
    public static void storeToken(Context context, String data) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_TOKEN_KEY, data);
        prefs.apply();
    }

    /**
     * Removing the key makes later getToken calls return null.
     */
    public static void removeToken(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_TOKEN_KEY);
        prefs.apply();
    }
}
