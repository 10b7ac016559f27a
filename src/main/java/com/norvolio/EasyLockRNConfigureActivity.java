/*
 * Hosts a React Native screen inside an activity and returns the user's choice to whoever started
 * it for a result. onCreate builds a ReactInstanceManager that loads the bundled JavaScript and
 * starts the "EasyLockWidgetConfigure" component, passing the intent extras as its props. The
 * activity registers itself as a package, so the Interact module is exposed to JavaScript. Its
 * resolve and reject calls set the activity result and finish. The pause, resume, destroy and back
 * events are forwarded to the manager.
 */
package com.norvolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.norvolio.EnableGPS.EnableGPSPackage;
import com.norvolio.GRMinew.GRMinewPackage;
import com.norvolio.KeepAwake.KeepAwakePackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity handling React-Native
 */
public class EasyLockRNConfigureActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, ReactPackage {

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The native library loader is set up before any React or Hermes code below needs its
        // native libraries.
        SoLoader.init(this, false);

        // allow react-native-linear-gradient to be used
        List<ReactPackage> packages = new PackageList(getApplication()).getPackages();
        // PackageList supplies the autolinked packages, and the ones added by hand are appended to
        // that list.
        packages.add(new LinearGradientPackage());
        packages.add(new TokenManagementPackage());
        packages.add(new KeepAwakePackage());
        packages.add(new EnableGPSPackage());
        packages.add(new GRMinewPackage());

        mReactRootView = new ReactRootView(this);

        // Developer support is off, so JavaScript comes from the bundled asset rather than a dev
        // server. Adding this activity as a package is what registers the Interact module.
        mReactInstanceManager = ReactInstanceManager.builder()
                // Now we use HermesExecutorFactory
                .setJavaScriptExecutorFactory(new HermesExecutorFactory())
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(this)
                .addPackages(packages)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        // The component name must match the one the JavaScript side registers. The extras from the
        // launching intent, such as widget_id, become its initial props.
        mReactRootView.startReactApplication(mReactInstanceManager, "EasyLockWidgetConfigure", getIntent().getExtras());

        setContentView(mReactRootView);
    }

    /**
     * React calls this when JavaScript does not handle a back press, falling back to the
     * activity's own back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new Interact(reactContext));

        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The manager is only built in onCreate, so each lifecycle hook checks for null before
        // forwarding.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            // The activity is passed as the back-button handler so that React can reach
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The host is destroyed first, then the root view is unmounted and the instance manager
        // that onCreate built is destroyed, releasing everything tied to this activity.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JavaScript first, and only reach super here when no manager exists.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed to open the React dev options dialog, and all other keys fall
        // through to the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * JavaScript finds this module by the name "Interact" returned from getName.
     */
    public class Interact extends ReactContextBaseJavaModule {
        public Interact(ReactApplicationContext context) {
            super(context);
        }

        @NonNull
        @Override
        public String getName() {
            return "Interact";
        }

        @ReactMethod
        public void resolve(ReadableMap tracker) {
            Intent result = new Intent();
            // The map needs an int "id" and a string "name". The caller reads these back as
            // "trackerId" and "name", and it treats a trackerId of 0 as no selection.
            result.putExtra("trackerId", tracker.getInt("id"));
            result.putExtra("name", tracker.getString("name"));
            setResult(RESULT_OK, result);
            finish();
        }

        @ReactMethod
        public void reject() {
            // Cancelling returns no data, so the caller finishes without adding a widget.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
