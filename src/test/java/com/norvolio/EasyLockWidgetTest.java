/*
 * Before each test, an HTTP lock service is started on a free loopback port with a known token,
 * its address is put in the easylock.api system property, and a widget for tracker 42 named Garage
 * is saved, drawn and given that token. A tap's result arrives asynchronously, so tests tap the
 * widget image and then idle the main looper until a toast appears. They then check the toast
 * text, the image resource and the progress bar. After each test the server stops and the property
 * is cleared, so no address carries over to the next test.
 */
package com.norvolio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.lockservice.LockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Plays the home screen: a configured widget is tapped, against the lock-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLockWidgetTest {
    /**
     * The token the lock service accepts. Storing any other value makes it refuse, as the
     * refused-request test relies on.
     */
    private static final String TOKEN = "token-1";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
    private HttpServer lockService;
    private int widgetId;

    @Before
    public void placeWidget() throws Exception {
        // Port 0 lets the system choose a free port, and pointAt reads the actual port back from
        // the bound address.
        lockService = LockService.start(0, TOKEN);
        pointAt(lockService);
        widgetId = shadowOf(appWidgetManager).createWidget(EasyLockWidget.class, R.layout.easy_lock_widget);
        // Saved before onUpdate so the update finds and draws the stored name.
        EasyLockWidgetConfigureActivity.saveWidgetDataPref(app, widgetId, "Garage", 42);
        // Called directly, as the system would on a widget update, so the widget is drawn with its
        // name and its tap handling.
        shadowOf(appWidgetManager).getAppWidgetProviderFor(widgetId).onUpdate(app, appWidgetManager, new int[]{widgetId});
        TokenManagement.storeToken(app, TOKEN);
    }

    @After
    public void stopLockService() {
        lockService.stop(0);
        // System properties are JVM-wide, so a leftover address could reach later tests.
        System.clearProperty("easylock.api");
    }

    private static void pointAt(HttpServer server) {
        // The widget reads its base URL from this property when a tap sends a request, so a test
        // can point it at another server between taps.
        System.setProperty("easylock.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts a server, pointed at, that holds each request until release opens, then answers 200
     * with a body whose locked field isn't a boolean.
     */
    private static HttpServer serverHolding(CountDownLatch release) throws IOException {
        // Bound to loopback on a free port, with the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // An interrupted wait still falls through and answers the request.
                release.await();
            } catch (InterruptedException ignored) {
            }
            // The locked field is the string "yes" rather than a boolean, which the widget must
            // treat as an error.
            byte[] body = "{\"locked\": \"yes\"}".getBytes();
            // The content length is the exact byte count of the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pointAt(server);
        return server;
    }

    private View widget() {
        return shadowOf(appWidgetManager).getViewFor(widgetId);
    }

    private int icon() {
        ImageView image = widget().findViewById(R.id.easylock_widget_image);
        // Returns the drawable resource id the image was last set from, so it compares directly
        // with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget's image as the home screen does. */
    private void click() {
        // Cleared first so awaitToast waits for this tap's toast and not an earlier one.
        ShadowToast.reset();
        widget().findViewById(R.id.easylock_widget_image).performClick();
        // Runs the main-thread work the click posted, such as showing the spinner, before the
        // caller looks at the widget.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps, and waits for the toast that the tap ends with. */
    private String tap() throws InterruptedException {
        click();
        return awaitToast();
    }

    private String awaitToast() throws InterruptedException {
        // Polls up to 1000 times at 20 ms, about 20 seconds, idling the main looper each round so
        // posted results can run. If no toast appears, null is returned and the caller's assert
        // fails.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tapLocksThenUnlocks() throws Exception {
        // The toast joins the widget name and the state message with a space. The first tap
        // answers locked, the second unlocked, and the icon follows each answer.
        assertEquals("Garage " + app.getString(R.string.widget_easylock_error_locked), tap());
        assertEquals(R.drawable.easy_lock_widget_lock, icon());

        assertEquals("Garage " + app.getString(R.string.widget_easylock_error_unlocked), tap());
        assertEquals(R.drawable.easy_lock_widget_unlock, icon());

        // The icon goes back to default within 3.5 seconds of looper time after the last result,
        // through work the widget posts with a delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(R.drawable.easy_lock_widget_default, icon());
    }

    @Test
    public void refusedOrUnreachableRequestShowsError() throws Exception {
        String error = app.getString(R.string.widget_easylock_error_happened);

        // The service refuses this token, so the tap shows the generic error and the icon stays
        // default.
        TokenManagement.storeToken(app, "wrong");
        assertEquals(error, tap());
        assertEquals(R.drawable.easy_lock_widget_default, icon());

        // With the server stopped the request cannot connect, which leads to the same error and
        // icon as a refusal.
        lockService.stop(0);
        assertEquals(error, tap());
        assertEquals(R.drawable.easy_lock_widget_default, icon());
    }

    @Test
    public void spinnerWhileWaitingThenErrorForBodyWithoutLocked() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer other = serverHolding(answer);
        try {
            click();
            // While the server holds the answer, the spinner shows and the image is switched to
            // the empty icon.
            assertEquals(View.VISIBLE, widget().findViewById(R.id.easylock_widget_progress_bar).getVisibility());
            assertEquals(R.drawable.easy_lock_widget_empty, icon());

            answer.countDown();
            assertEquals(app.getString(R.string.widget_easylock_error_happened), awaitToast());
            // Once the error is shown, the spinner is hidden and the default icon is back.
            assertEquals(View.GONE, widget().findViewById(R.id.easylock_widget_progress_bar).getVisibility());
            assertEquals(R.drawable.easy_lock_widget_default, icon());
            // The tap intent is back: a new tap reaches the lock service again.
            pointAt(lockService);
            assertEquals("Garage " + app.getString(R.string.widget_easylock_error_locked), tap());
        } finally {
            // Counted down again in case an assert failed before the first release. An extra
            // countDown on a latch already at zero does nothing.
            answer.countDown();
            other.stop(0);
        }
    }

    @Test
    public void unansweredRequestTimesOutWithError() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer silent = serverHolding(release);
        try {
            // The error toast arrives while the server is still holding the request, so it comes
            // from the widget giving up on its own.
            assertEquals(app.getString(R.string.widget_easylock_error_happened), tap());
            assertEquals(View.GONE, widget().findViewById(R.id.easylock_widget_progress_bar).getVisibility());
        } finally {
            // Lets the held handler finish before the server is stopped.
            release.countDown();
            silent.stop(0);
        }
    }

    @Test
    public void noNetworkOrNoTokenSendsNothing() throws Exception {
        // With no stored token, the not-connected message shows even though the network is up.
        TokenManagement.removeToken(app);
        assertEquals(app.getString(R.string.widget_easylock_not_connected_to_internet), tap());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network. The token is back, yet the same message shows, compared here as
        // literal text rather than through the string resource.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TokenManagement.storeToken(app, TOKEN);
        assertEquals("Vous n'êtes pas connecté à Internet", tap());

        // Neither tap reached the lock service: the first request that does locks the tracker.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("Garage " + app.getString(R.string.widget_easylock_error_locked), tap());
    }

    @Test
    public void updateDrawsStoredNameAndDeleteDropsData() {
        TextView name = widget().findViewById(R.id.easylock_widget_name);
        assertEquals("Garage", name.getText().toString());

        // The explicit component delivers the delete broadcast to EasyLockWidget's receiver, and
        // idling the looper runs it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, EasyLockWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(getMainLooper()).idle();

        EasyLockData data = EasyLockWidgetConfigureActivity.loadWidgetDataPref(app, widgetId);
        assertNull(data.getName());
        // After deletion the data reads like that of a widget never saved: null name and tracker
        // id 0.
        assertEquals(0, data.getTrackerId());
    }
}
