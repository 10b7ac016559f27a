/*
 * Loads the native api-keys library, which backs the native getter declared below.
 */
package com.norvolio;

public class ApiKeys {
    static {
        System.loadLibrary("api-keys");
    }
    public native String getGoogleAPIKey();
}
