/*
 * Lets JavaScript keep the screen of the current activity on, and release it, by setting or
 * clearing the keep-screen-on flag on that activity's window.
 */
package com.norvolio.KeepAwake;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class KeepAwakeModule extends ReactContextBaseJavaModule {

  public KeepAwakeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript reaches these methods under this key.
    return "KeepAwake";
  }

  /**
   * Keeps the screen of the current activity on. Window flags may only change on the UI thread.
   */
  @ReactMethod
  public void activate() {
    // Held in a final local so the posted lambda works on the same activity that was current when
    // the call arrived.
    final Activity activity = getCurrentActivity();
    activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
  }

  /**
   * Clears the same single bit that activate sets, so one call undoes any number of earlier
   * activate calls.
   */
  @ReactMethod
  public void deactivate() {
    final Activity activity = getCurrentActivity();
    activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
  }
}
