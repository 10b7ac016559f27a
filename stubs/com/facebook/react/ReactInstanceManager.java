package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager. No JavaScript runs here: starting creates the
 * React context with every package's native modules and view managers, as React does, and the
 * JavaScript side (a run or a test) reaches the modules through getCurrentReactContext().
 */
public class ReactInstanceManager {
    private final Builder mBuilder;
    private ReactContext mCurrentReactContext;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mBuilder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs at once and loads no bundle, while React Native builds the context in the background
     * after loading the JavaScript.
     */
    void createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(mBuilder.mApplication);
        List<NativeModule> nativeModules = new ArrayList<>();
        for (ReactPackage reactPackage : mBuilder.mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            // The view managers are thrown away here, while React Native registers them with its
            // UI manager.
            reactPackage.createViewManagers(reactContext);
        }
        reactContext.initializeWithModules(mBuilder.mCurrentActivity, nativeModules);
        mCurrentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
        mDefaultBackButtonImpl = null;
    }

    /**
     * Releases the React context; the manager isn't used again after this.
     */
    public void destroy() {
        // Only forgets the context, while React Native also destroys it and its modules.
        mCurrentReactContext = null;
    }

    /**
     * No JavaScript handles the back key here, so it goes straight back to the host.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * Developer support is off, so there is no dialog to show.
     */
    public void showDevOptionsDialog() {
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private Activity mCurrentActivity;
        /**
         * This field and the next four are stored here and never read.
         */
        private HermesExecutorFactory mJavaScriptExecutorFactory;
        private String mBundleAssetName;
        private String mJSMainModulePath;
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState;

        public Builder setJavaScriptExecutorFactory(HermesExecutorFactory javaScriptExecutorFactory) {
            mJavaScriptExecutorFactory = javaScriptExecutorFactory;
            return this;
        }

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            mCurrentActivity = activity;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            mBundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath) {
            mJSMainModulePath = jsMainModulePath;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder addPackages(List<ReactPackage> reactPackages) {
            mPackages.addAll(reactPackages);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        /**
         * Checks nothing here, while React Native's build throws when no application has been set.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
