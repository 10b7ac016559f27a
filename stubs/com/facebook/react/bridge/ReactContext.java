package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's ReactContext. It holds the native modules that React created, passes
 * the host's lifecycle to its listeners, and keeps the events emitted to JavaScript in order, for
 * the JavaScript side to read.
 */
public class ReactContext extends ContextWrapper {
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new ArrayList<>();
    private final List<Map.Entry<String, Object>> mEmittedEvents = new ArrayList<>();
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithModules(Activity currentActivity, List<NativeModule> nativeModules) {
        mCurrentActivity = currentActivity;
        mNativeModules.addAll(nativeModules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * Only the device event emitter is served: each emit is kept as an event name and its data.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                (eventName, data) -> mEmittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
        // Any other interface fails this cast, while React Native hands back a proxy for each
        // JavaScript module.
        return jsInterface.cast(emitter);
    }

    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Here a listener added while the host is resumed gets no immediate onHostResume, unlike React
     * Native.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }
}
