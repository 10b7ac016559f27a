/*
 * Each test gets fresh fields, built in declaration order with each step using the one before: a
 * widget id, the configure activity started with that id, the intent it sent for a result, and the
 * React screen built from that intent. Tests answer through the screen's native modules as
 * JavaScript would, then handBack carries the screen's result to the configure activity.
 * Assertions then read the configure activity's result code, the stored widget data and the drawn
 * widget.
 */
package com.norvolio;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static com.norvolio.JavaScriptSide.reactContext;
import static com.norvolio.JavaScriptSide.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the launcher placing a widget, and the JavaScript side of the React screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLockWidgetConfigureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
    /**
     * Registers a new EasyLockWidget instance with the shadow manager and returns its id. The
     * configure intent carries this id as EXTRA_APPWIDGET_ID.
     */
    private final int widgetId = shadowOf(appWidgetManager).createWidget(EasyLockWidget.class, R.layout.easy_lock_widget);
    /**
     * setup runs create, start and resume, so the configure activity has already started the React
     * screen for a result by the time this field is set.
     */
    private final EasyLockWidgetConfigureActivity configure = Robolectric.buildActivity(EasyLockWidgetConfigureActivity.class,
            new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    /**
     * Taking the intent removes it from the shadow's queue. The same object is later passed to
     * receiveResult so the result matches this request.
     */
    private final Intent reactIntent = shadowOf(configure).getNextStartedActivityForResult().intent;
    /**
     * Built from the captured intent, so the screen receives the extras the configure activity put
     * on it, including the widget id checked in the first test.
     */
    private final ActivityController<EasyLockRNConfigureActivity> reactScreen =
            Robolectric.buildActivity(EasyLockRNConfigureActivity.class, reactIntent).setup();

    /** Ends the React screen's part: its result goes back to the configure activity. */
    private ShadowActivity handBack() {
        ShadowActivity react = shadowOf(reactScreen.get());
        // The screen must have finished itself in response to the JS answer before its result is
        // read.
        assertTrue(reactScreen.get().isFinishing());
        // Robolectric does not pass results between activities on its own, so the screen's code
        // and data are delivered here as the system would after it finishes.
        shadowOf(configure).receiveResult(reactIntent, react.getResultCode(), react.getResultIntent());
        // The configure activity finishes once it has the result, whether the result is OK or
        // CANCELED.
        assertTrue(configure.isFinishing());
        return shadowOf(configure);
    }

    /**
     * Builds the map JavaScript would pass: an int id and a string name. The first test shows that
     * the id becomes the stored tracker id and the name becomes the widget label.
     */
    private WritableMap tracker(int id, String name) {
        WritableMap tracker = Arguments.createMap();
        tracker.putInt("id", id);
        tracker.putString("name", name);
        return tracker;
    }

    @Test
    public void placesAndConfiguresWidget() {
        // The root view's module name and initial props show which JS component runs and which
        // widget it configures.
        ReactRootView root = rootView(reactScreen.get());
        assertEquals("EasyLockWidgetConfigure", root.getJSModuleName());
        assertEquals(widgetId, root.getAppProperties().getInt("widget_id"));

        // Resolving with tracker 42 named Garage stands for the user picking a tracker on the JS
        // screen.
        reactContext(reactScreen.get()).getNativeModule(EasyLockRNConfigureActivity.Interact.class).resolve(tracker(42, "Garage"));

        ShadowActivity result = handBack();
        assertEquals(RESULT_OK, result.getResultCode());
        assertEquals(widgetId, result.getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        // The choice is persisted per widget id, and the name is drawn into the widget view, so
        // both storage and the home screen reflect it.
        assertEquals(42, EasyLockWidgetConfigureActivity.loadWidgetDataPref(app, widgetId).getTrackerId());
        TextView name = shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.easylock_widget_name);
        assertEquals("Garage", name.getText().toString());
    }

    @Test
    public void rejectCancelsPlacement() {
        reactContext(reactScreen.get()).getNativeModule(EasyLockRNConfigureActivity.Interact.class).reject();

        assertEquals(RESULT_CANCELED, handBack().getResultCode());
        // Nothing is saved: loading data for a widget that was never stored returns an object
        // whose name is null.
        assertNull(EasyLockWidgetConfigureActivity.loadWidgetDataPref(app, widgetId).getName());
    }

    @Test
    public void backKeyUnhandledByJavaScriptCancelsPlacement() {
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // The screen reports the menu key as handled. The back press that follows is not taken by
        // JavaScript, so the screen finishes cancelled.
        assertTrue(reactScreen.get().onKeyUp(KeyEvent.KEYCODE_MENU, menu));

        reactScreen.get().onBackPressed();

        assertEquals(RESULT_CANCELED, handBack().getResultCode());
    }

    @Test
    public void trackerIdZeroCancelsPlacement() {
        // Tracker id 0 counts as no choice, so placement is cancelled and nothing is stored even
        // though a name was passed.
        reactContext(reactScreen.get()).getNativeModule(EasyLockRNConfigureActivity.Interact.class).resolve(tracker(0, "Nothing"));

        assertEquals(RESULT_CANCELED, handBack().getResultCode());
        assertNull(EasyLockWidgetConfigureActivity.loadWidgetDataPref(app, widgetId).getName());
    }

    @Test
    public void startWithoutWidgetIdFinishesCancelled() {
        // Built without the configure intent, so there is no widget id to work on.
        EasyLockWidgetConfigureActivity withoutId = Robolectric.buildActivity(EasyLockWidgetConfigureActivity.class).setup().get();

        assertTrue(withoutId.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(withoutId).getResultCode());
    }

    @Test
    public void tokenFromJavaScriptIsStoredAndRemoved() {
        // Looked up in the screen's own React context, so this is the same instance JavaScript
        // would call.
        TokenManagementModule tokens = reactContext(reactScreen.get()).getNativeModule(TokenManagementModule.class);

        tokens.storeToken("token-1");
        assertEquals("token-1", TokenManagement.getToken(app));

        tokens.removeToken();
        // After removal, the stored token reads back as null.
        assertNull(TokenManagement.getToken(app));
    }
}
