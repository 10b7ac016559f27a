/*
 * Exposes two methods to JavaScript as TokenManagement, each passing the application context, and
 * for storeToken the given token, to a static method of TokenManagement.
 */
package com.norvolio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TokenManagementModule extends ReactContextBaseJavaModule {

  public TokenManagementModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "TokenManagement";
  }

  @ReactMethod
  public void storeToken(String token) {
    TokenManagement.storeToken(getReactApplicationContext(), token);
  }

  @ReactMethod
  public void removeToken() {
    TokenManagement.removeToken(getReactApplicationContext());
  }
}
