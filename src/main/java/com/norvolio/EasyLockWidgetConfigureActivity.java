package com.norvolio;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The widget host launches this when a widget is placed. It hands the tracker choice to the React
 * screen and stores the result.
 */
public class EasyLockWidgetConfigureActivity extends Activity {

    /**
     * Keys are suffixed with the widget id, e.g. appwidget_name_42, so each widget keeps its own
     * entries in one file.
     */
    private static final String PREFS_NAME = "com.norvolio.EasyLockWidget";
    private static final String PREF_PREFIX_NAME_KEY = "appwidget_name_";
    private static final String PREF_PREFIX_TRACKER_ID_KEY = "appwidget_tracker_id_";
    private static final int WIDGET_CONFIGURATION_REQUEST_CODE = 1;

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // Write the widget data to the SharedPreferences object for this widget
    static void saveWidgetDataPref(Context context, int appWidgetId, String name, int trackerId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_NAME_KEY + appWidgetId, name);
        prefs.putInt(PREF_PREFIX_TRACKER_ID_KEY + appWidgetId, trackerId);
        prefs.apply();
    }

    // Read widget data from SharedPreferences
    static EasyLockData loadWidgetDataPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String name = prefs.getString(PREF_PREFIX_NAME_KEY + appWidgetId, null);
        // Falls back to 0 when nothing is stored; the configure flow never saves a tracker id of
        // 0.
        int trackerId = prefs.getInt(PREF_PREFIX_TRACKER_ID_KEY + appWidgetId, 0);
        return new EasyLockData(appWidgetId, name, trackerId);
    }

    static void deleteWidgetDataPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_NAME_KEY + appWidgetId);
        prefs.remove(PREF_PREFIX_TRACKER_ID_KEY + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The result is still CANCELED, so the host discards the widget.
            finish();
            return;
        }

        Intent i = new Intent(this, EasyLockRNConfigureActivity.class);
        // Reaches the React screen as an initial prop through the intent extras.
        i.putExtra("widget_id", this.mAppWidgetId);

        startActivityForResult(i, EasyLockWidgetConfigureActivity.WIDGET_CONFIGURATION_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIDGET_CONFIGURATION_REQUEST_CODE) {
            // A cancel from the React screen leaves the CANCELED result, so the widget is not
            // added.
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            } else if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                int trackerId = data.getIntExtra("trackerId", 0);
                // Tracker id 0 means nothing was chosen, and it matches the not-found value used
                // on load.
                if (trackerId == 0) {
                    finish();
                    return;
                }
                addWidget(name, trackerId);
            }
        }
    }

    private void addWidget(String name, int trackerId) {

        // Must be saved before updateAppWidget, which reads the data back from preferences.
        EasyLockWidgetConfigureActivity.saveWidgetDataPref(EasyLockWidgetConfigureActivity.this, mAppWidgetId, name, trackerId);

        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(EasyLockWidgetConfigureActivity.this);
        EasyLockWidget.updateAppWidget(EasyLockWidgetConfigureActivity.this, appWidgetManager, mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same widget id back with RESULT_OK to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
