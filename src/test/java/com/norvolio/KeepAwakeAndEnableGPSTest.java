/*
 * Both modules are checked on a started React screen. KeepAwake is checked through the window's
 * flags, and EnableGPS through the shadow LocationManager's provider state and the activities the
 * screen starts.
 */
package com.norvolio;

import static com.norvolio.JavaScriptSide.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.norvolio.EnableGPS.EnableGPSModule;
import com.norvolio.JavaScriptSide.RecordingPromise;
import com.norvolio.KeepAwake.KeepAwakeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the JavaScript side calling KeepAwake and EnableGPS on the React screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAwakeAndEnableGPSTest {
    private final EasyLockRNConfigureActivity screen =
            Robolectric.buildActivity(EasyLockRNConfigureActivity.class, new Intent().putExtra("widget_id", 1)).setup().get();

    private int keepScreenOn() {
        // Masks the single flag bit, so the result is 0 when the flag is off and the flag value
        // when it is on.
        return screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    @Test
    public void keepAwakeHoldsTheScreenOnUntilDeactivated() {
        KeepAwakeModule keepAwake = reactContext(screen).getNativeModule(KeepAwakeModule.class);

        // The test runs on the main thread, where runOnUiThread runs its work at once, so the flag
        // can be read right after the call.
        keepAwake.activate();
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn());

        keepAwake.deactivate();
        assertEquals(0, keepScreenOn());
    }

    @Test
    public void enableGPSOpensLocationSettingsOnlyWhenGPSIsOff() {
        EnableGPSModule enableGPS = reactContext(screen).getNativeModule(EnableGPSModule.class);
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);

        // The provider state set on the shadow is what the module reads, as both branches below
        // show.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RecordingPromise on = new RecordingPromise();
        enableGPS.enable(on);
        assertEquals(true, on.resolved);
        // With GPS on, no settings screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RecordingPromise off = new RecordingPromise();
        enableGPS.enable(off);
        assertEquals(false, off.resolved);
        // With GPS off, the screen starts an intent with the location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
