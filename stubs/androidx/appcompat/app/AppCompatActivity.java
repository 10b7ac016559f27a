package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity, which is served only as an AAR that needs
 * its resources linked by Gradle. Here it is a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
