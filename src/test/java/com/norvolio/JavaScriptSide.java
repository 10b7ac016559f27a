/*
 * The tests share these helpers so each one reaches the React screen's pieces the same way. Both
 * lookups need an activity that has already been set up.
 */
package com.norvolio;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

/**
 * Plays the JavaScript side of the React screen: it finds the screen's root view and React context
 * in a started activity, and records how a promise settled.
 */
public final class JavaScriptSide {
    private JavaScriptSide() {
    }

    public static ReactRootView rootView(Activity activity) {
        // The React root view must be the first child of the content frame. A screen with another
        // layout would make this cast fail.
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static ReactContext reactContext(Activity activity) {
        // Module lookups go through this context, so tests get the same module instances the
        // screen uses.
        return rootView(activity).getReactInstanceManager().getCurrentReactContext();
    }

    public static final class RecordingPromise implements Promise {
        /**
         * Only the last resolved value is kept. If both fields are null, nothing has settled.
         */
        public Object resolved;
        public String rejectCode;

        @Override
        public void resolve(Object value) {
            resolved = value;
        }

        @Override
        public void reject(String code, String message) {
            // Only the code is recorded, and the message is dropped.
            rejectCode = code;
        }
    }
}
