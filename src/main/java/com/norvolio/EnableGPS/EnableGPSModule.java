/*
 * Gives JavaScript one promise-based GPS check. It reads the GPS provider state from the system
 * LocationManager, and when the provider is off it also sends the user to the location settings
 * screen.
 */
package com.norvolio.EnableGPS;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class EnableGPSModule extends ReactContextBaseJavaModule {

  public EnableGPSModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds the module in NativeModules under this key, so renaming it breaks every
    // caller on the JS side.
    return "EnableGPS";
  }

  /**
   * Resolves true when the GPS provider is on. Otherwise opens the system's location settings
   * from the current activity and resolves false.
   */
  @ReactMethod
  public void enable(Promise promise) {
    // The service comes from the application context, not the activity, so the check works even
    // while no activity is in front.
    LocationManager locationManager = (LocationManager) getReactApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      promise.resolve(true);
      return;
    }
    getCurrentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    // Resolves immediately, before the user does anything in settings. False only means that
    // settings were opened, so JS must call enable again to learn whether GPS is now on.
    promise.resolve(false);
  }
}
