package com.facebook.react.common;

/**
 * Stand-in for React Native's LifecycleState, with the state the app names.
 */
public enum LifecycleState {
    RESUMED
}
