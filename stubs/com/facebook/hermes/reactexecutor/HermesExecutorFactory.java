package com.facebook.hermes.reactexecutor;

/**
 * Stand-in for React Native's Hermes executor factory: no JavaScript engine runs on this JVM, so
 * there is nothing to create.
 */
public class HermesExecutorFactory {
}
