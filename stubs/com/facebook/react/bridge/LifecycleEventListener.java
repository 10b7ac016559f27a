package com.facebook.react.bridge;

/**
 * Stand-in for React Native's LifecycleEventListener: the host activity's resume, pause and
 * destroy, as ReactContext passes them on.
 */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
