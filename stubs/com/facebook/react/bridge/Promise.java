package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise: the JavaScript side implements it and reads how a call
 * settled.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
