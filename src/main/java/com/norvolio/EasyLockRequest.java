/*
 * Toggles a tracker's lock through an authenticated empty POST and reflects the progress and
 * outcome on one home-screen widget. onPreExecute shows a spinner and removes the widget's click
 * action. doInBackground returns the response body only for HTTP 200 and returns null otherwise.
 * onPostExecute restores the click action, shows a lock or unlock icon with a toast, and schedules
 * a reset to the default icon on a static handler. EasyLockWidget clears that handler before each
 * new request.
 */
package com.norvolio;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyLockRequest extends AsyncTask<String, Void, String> {

    /**
     * Given in milliseconds to postDelayed, so the result icon stays for 3.5 seconds.
     */
    private final static int RESET_ICON_INTERVAL = 3500;

    private final Context context;
    private final String bearerToken;
    private final EasyLockData widgetData;

    /**
     * One handler is shared by every request, so a single removeCallbacksAndMessages call cancels
     * every pending icon reset.
     */
    public static Handler handler = new Handler();

    public EasyLockRequest(Context context, String bearerToken, EasyLockData widgetData) {
        this.context = context;
        this.bearerToken = bearerToken;
        this.widgetData = widgetData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.easy_lock_widget);
        views.setImageViewResource(R.id.easylock_widget_image, R.drawable.easy_lock_widget_empty);
        views.setViewVisibility(R.id.easylock_widget_progress_bar, View.VISIBLE);
        // Clearing the click intent stops a second tap from toggling again while this request is
        // running.
        views.setOnClickPendingIntent(R.id.easylock_widget_image, null);
        appWidgetManager.updateAppWidget(widgetData.getId(), views);
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            // Only the first argument is used, as the request URL.
            URL url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Authorization", "Bearer " + this.bearerToken);
            urlConnection.setRequestMethod("POST");
            // A chunk length of 0 uses the default size. Output is enabled but no body is written,
            // so the POST goes out empty.
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(10 * 1000); // 10 seconds
            urlConnection.setReadTimeout(10 * 1000); // 10 seconds
            // getResponseCode sends the request and blocks until the status arrives, bounded by
            // the 10-second timeouts above.
            int statusCode = urlConnection.getResponseCode();

            // Any status other than 200 falls through to return null, just as an exception does.
            if (statusCode == 200) {
                inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuffer json = new StringBuffer();
                String line = "";

                // A "\n" is appended after each line, so the body ends with a newline, which the
                // JSON parser ignores as whitespace.
                while ((line = reader.readLine()) != null) {
                    json.append(line).append("\n");
                }

                // Return JSON string
                return new String(json);
            }
        } catch (Exception ex) {

        } finally {
            // The finally block runs on every exit, including the return inside the try.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // A null result tells onPostExecute to show the generic error.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The views are rebuilt with the default icon, a hidden spinner and the click intent
        // restored, so every outcome re-enables the widget.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.easy_lock_widget);
        views.setImageViewResource(R.id.easylock_widget_image, R.drawable.easy_lock_widget_default);
        views.setViewVisibility(R.id.easylock_widget_progress_bar, View.GONE);
        views.setOnClickPendingIntent(R.id.easylock_widget_image, EasyLockWidget.getSelfPendingIntent(context, widgetData));

        // The generic error text is the default message, shown for a null result and for a parse
        // failure.
        CharSequence text = context.getString(R.string.widget_easylock_error_happened);
        int duration = Toast.LENGTH_LONG;

        if (result == null) {
            appWidgetManager.updateAppWidget(widgetData.getId(), views);
            Toast.makeText(context, text, duration).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            // getBoolean throws JSONException if "locked" is missing or not a boolean. For
            // example, {"locked":true} gives the name plus the locked text and the lock drawable.
            Boolean isLocked = json.getBoolean("locked");
            text = widgetData.getName() + " " + (isLocked ? context.getString(R.string.widget_easylock_error_locked) : context.getString(R.string.widget_easylock_error_unlocked));
            views.setImageViewResource(R.id.easylock_widget_image, isLocked ? R.drawable.easy_lock_widget_lock : R.drawable.easy_lock_widget_unlock);

            // The lambda mutates the same views object after 3500 ms, resetting only the icon,
            // while the click intent set earlier stays in place.
            handler.postDelayed(() -> {
                views.setImageViewResource(R.id.easylock_widget_image, R.drawable.easy_lock_widget_default);
                appWidgetManager.updateAppWidget(widgetData.getId(), views);
            }, RESET_ICON_INTERVAL);

            Toast.makeText(context, text, duration).show();
        } catch (JSONException e) {
            // On a parse failure the widget is left with the default icon and the generic error
            // toast.
            e.printStackTrace();
            appWidgetManager.updateAppWidget(widgetData.getId(), views);
            Toast.makeText(context, text, duration).show();
            return;
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(widgetData.getId(), views);
    }
}
