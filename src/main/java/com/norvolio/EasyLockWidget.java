/*
 * Runs the lock widget on the home screen. updateAppWidget binds each widget's saved name and a
 * click intent that broadcasts back to this provider with the widget's EasyLockData. onReceive
 * handles that broadcast: it checks connectivity and the stored token, then starts an
 * EasyLockRequest for the tracker. onDeleted removes the saved data of deleted widgets.
 */
package com.norvolio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Implementation of App Widget functionality.
 */
public class EasyLockWidget extends AppWidgetProvider {
    /**
     * This action marks broadcasts that come from widget taps, set in getSelfPendingIntent and
     * checked in onReceive.
     */
    private static final String EASYLOCK_WIDGET_ACTION = "com.norvolio.EASYLOCK_WIDGET_ACTION";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // If nothing was saved for this id, the data holds a null name and tracker id 0.
        EasyLockData data = EasyLockWidgetConfigureActivity.loadWidgetDataPref(context, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.easy_lock_widget);
        views.setOnClickPendingIntent(R.id.easylock_widget_image, getSelfPendingIntent(context, data));
        views.setTextViewText(R.id.easylock_widget_name, data.getName());

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Deleting the saved name and tracker id keeps preferences from piling up for widgets
            // that no longer exist.
            EasyLockWidgetConfigureActivity.deleteWidgetDataPref(context, appWidgetId);
        }

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only tap broadcasts are handled here, and every broadcast still reaches super, which
        // dispatches the standard widget callbacks such as onUpdate.
        if (EasyLockWidget.EASYLOCK_WIDGET_ACTION.equals(intent.getAction())) {
            if (!isConnected(context)) {
                Toast.makeText(context, "Vous n'êtes pas connecté à Internet" , Toast.LENGTH_LONG).show();
                return ;
            }

            String token = TokenManagement.getToken(context);
            // The token is null when none has been stored.
            if (token == null) {
                Toast.makeText(context, context.getString(R.string.widget_easylock_not_connected_to_internet), Toast.LENGTH_LONG).show();
                return ;
            }

            EasyLockData data = (EasyLockData)intent.getSerializableExtra("widgetData");
            // The base comes from the system property "easylock.api" or a default. For example,
            // tracker 42 gives the base followed by /tracker/42/toggleLock.
            String url = System.getProperty("easylock.api", "https://api.lockservice.example") + "/tracker/" + data.getTrackerId() + "/toggleLock";
            // Reset all handler centrally. Icon resets pending from earlier taps are cleared first
            // so they can't overwrite this request's spinner.
            EasyLockRequest.handler.removeCallbacksAndMessages(null);
            new EasyLockRequest(context, token, data).execute(url);
        }
        super.onReceive(context, intent);
    }

    public static PendingIntent getSelfPendingIntent(Context context, EasyLockData data) {
        Intent intent = new Intent(context, EasyLockWidget.class);
        intent.setAction(EasyLockWidget.EASYLOCK_WIDGET_ACTION);
        intent.putExtra("widgetData", data);
        // Using the widget id as the request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest data. FLAG_IMMUTABLE is added
        // only from API 23 onward.
        return PendingIntent.getBroadcast(context, data.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
