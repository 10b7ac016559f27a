package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager. No package here hands any to React.
 */
public abstract class ViewManager {
}
