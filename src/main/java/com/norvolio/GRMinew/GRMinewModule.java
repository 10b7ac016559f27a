/*
 * Bridges a beacon SDK to React Native JavaScript under the name GRMinew. setup gets the central
 * manager and starts its service, and startScan caches each reported peripheral list and publishes
 * it as the onScan event. The other methods find peripherals in that cache by MAC address and use
 * each peripheral's connection handler to connect, write frames and triggers, or update firmware,
 * reporting through promises or device events. A list of MAC addresses whose connection reached
 * COMPLETED guards connect and disconnect. The host lifecycle callbacks stop scanning and the
 * service on pause or destroy, and restart the service on resume once setup has run.
 */
package com.norvolio.GRMinew;

import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.minew.beaconplus.sdk.MTCentralManager;
import com.minew.beaconplus.sdk.MTConnectionHandler;
import com.minew.beaconplus.sdk.MTOTAManager;
import com.minew.beaconplus.sdk.MTPeripheral;
import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.enums.FrameType;
import com.minew.beaconplus.sdk.enums.OTAState;
import com.minew.beaconplus.sdk.enums.TriggerType;
import com.minew.beaconplus.sdk.exception.MTException;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.minew.beaconplus.sdk.interfaces.GetPasswordListener;
import com.minew.beaconplus.sdk.interfaces.MtDfuListener;
import com.minew.beaconplus.sdk.model.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class GRMinewModule extends ReactContextBaseJavaModule
  implements LifecycleEventListener
{
  /**
   * Set by setup from the SDK's singleton getter and null until then, which stopScan and the
   * lifecycle callbacks check for.
   */
  private MTCentralManager mtCentralManager;

  /**
   * Replaced wholesale by each scan callback, so MAC lookups only see peripherals from the most
   * recent report.
   */
  private List<MTPeripheral> mPeripherals;

  /**
   * MAC addresses added when a connection reports COMPLETED and removed on DISCONNECTED or by
   * disconnect; connect refuses addresses listed here and disconnect requires them.
   */
  private final List<String> peripheralsConnected;

  /**
   * Set by setup and cleared by onHostDestroy, so a later setup call fetches the manager again.
   */
  private Boolean isInitialized;

  /**
   * Holds the boolean returned by startService; a false result stays false, so setup and
   * onHostResume can try again.
   */
  private Boolean isServiceStarted;

  @Override
  public String getName() {
    return "GRMinew";
  }

  public GRMinewModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.peripheralsConnected = new ArrayList<>();
    this.isInitialized = false;
    this.mtCentralManager = null;
    this.mPeripherals = new ArrayList<>();
    this.isServiceStarted = false;
    // Registering here ties onHostResume, onHostPause and onHostDestroy to the host activity's
    // lifecycle.
    reactContext.addLifecycleEventListener(this);
  }

  /**
   * Gives JavaScript the numeric frame-type values to pass as frameType, the COMPLETED value to
   * compare with onConnectionStatus status fields, and OTA state names.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();

    constants.put("FRAME_TYPE_NONE", FrameType.FrameNone.getValue());
    constants.put("FRAME_TYPE_IBEACON", FrameType.FrameiBeacon.getValue());
    constants.put("FRAME_TYPE_UID", FrameType.FrameUID.getValue());
    constants.put("FRAME_TYPE_URL", FrameType.FrameURL.getValue());
    constants.put("FRAME_TYPE_LINEBEACON", FrameType.FrameLineBeacon.getValue());
    constants.put("FRAME_TYPE_TLM", FrameType.FrameTLM.getValue());
    constants.put("FRAME_TYPE_DEVICE_INFO", FrameType.FrameDeviceInfo.getValue());

    constants.put("CONNECTION_COMPLETE", ConnectionStatus.COMPLETED.getValue());

    // Meant for comparison with the onOTAStateChanged payload, which is OTAState.toString(), so
    // they match only while those strings agree.
    constants.put("OTA_COMPLETE", "OTAStateCompleted");
    constants.put("OTA_ABORTED", "OTAStateAborted");
    constants.put("OTA_ENABLING_DFU_MODE", "OTAStateEnablingDfuMode");
    constants.put("OTA_STARTING", "OTAStateStarting");
    return constants;
  }

  /**
   * Linear search of the latest scan list by the MAC from each frame handler; returns null when
   * nothing was scanned or nothing matches, and every caller turns null into a no-peripheral
   * rejection.
   */
  private MTPeripheral getPeripheralByMacAddress(String macAddress) {
    if(this.mPeripherals.isEmpty()) return null;
    for (MTPeripheral peripheral : this.mPeripherals)
        if(peripheral.mMTFrameHandler.getMac().equals(macAddress))
          return peripheral;
    return null;
  }

  private MinewFrame getFrame(List<MinewFrame> frames, int frameType) {
    for(MinewFrame frame: frames)
      if(frame.getFrameType().getValue() == frameType)
        return frame;
    return null;
  }

  /**
   * Relies on triggers being index-aligned with frames: it returns the trigger at the position of
   * the first frame of the requested type, and List.get throws if triggers is shorter than that
   * position.
   */
  private Trigger getTriggerFromFrame(List<MinewFrame> frames, List<Trigger> triggers, int frameType) {
    for(MinewFrame frame: frames)
      if(frame.getFrameType().getValue() == frameType)
        return triggers.get(frames.indexOf(frame));
    return null;
  }

  /**
   * Repeated calls do nothing while initialized, so the manager is fetched and the service started
   * at most once per setup cycle.
   */
  @ReactMethod
  public void setup() {
    if(this.isInitialized) return;
    this.mtCentralManager = MTCentralManager.getInstance(this.getReactApplicationContext());

    /* Start mtCentralManager service */
    if(!this.isServiceStarted)
      this.isServiceStarted = this.mtCentralManager.startService();

    this.isInitialized = true;
  }

  /**
   * Needs setup first, since the manager is used without a null check. Each callback delivers the
   * whole current list, which becomes the lookup cache and goes out as onScan with name, rssi,
   * battery and macAddress per peripheral.
   */
  @ReactMethod
  public void startScan() {
    this.mtCentralManager.startScan();
    this.mtCentralManager.setMTCentralManagerListener(
      mtPeripherals -> {
        this.mPeripherals = mtPeripherals;
        final WritableArray data = Arguments.createArray();
        for(MTPeripheral peripheral: mtPeripherals) {
          final WritableMap per = Arguments.createMap();
          per.putString("name", peripheral.mMTFrameHandler.getName());
          per.putInt("rssi", peripheral.mMTFrameHandler.getRssi());
          per.putInt("battery", peripheral.mMTFrameHandler.getBattery());
          per.putString("macAddress", peripheral.mMTFrameHandler.getMac());
          data.pushMap(per);
        }
        final WritableMap peripherals = Arguments.createMap();
        peripherals.putArray("peripherals", data);
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onScan", peripherals);
    });
  }

  /**
   * Does nothing before setup; the pause and destroy handlers call it too.
   */
  @ReactMethod
  public void stopScan() {
    if (this.mtCentralManager == null) return;
    this.mtCentralManager.stopScan();
  }

  /**
   * The promise is never resolved, only rejected for an unknown or already connected MAC or an SDK
   * error; progress reaches JavaScript as onConnectionStatus events.
   */
  @ReactMethod
  public void connect(final String macAddress, final Promise promise) {
    final MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);

    if(peripheral == null) {
      promise.reject("no-peripheral", "No peripheral found for " + macAddress);
      return;
    }

    if(this.peripheralsConnected.contains(macAddress)) {
      promise.reject("already-connected", macAddress + " already connected");
      return;
    }

    this.mtCentralManager.connect(peripheral, new ConnectionStatueListener() {
      @Override
      public void onUpdateConnectionStatus(ConnectionStatus status, GetPasswordListener getPasswordListener) {
        // Every status is emitted before the switch, so JavaScript also sees PASSWORDVALIDATING
        // and COMPLETED.
        final WritableMap data = Arguments.createMap();
        data.putInt("status", status.getValue());
        data.putString("macAddress", peripheral.mMTFrameHandler.getMac());
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onConnectionStatus", data);
        switch (status) {
          case PASSWORDVALIDATING:
            // Answers the password prompt with one fixed string, the same for every peripheral.
            getPasswordListener.getPassword("<BEACON_PASSWORD>");
            break;
          case COMPLETED:
            // Only COMPLETED and DISCONNECTED change the connected list; other statuses leave it
            // unchanged.
            peripheralsConnected.add(macAddress);
            break;
          case DISCONNECTED:
            peripheralsConnected.remove(macAddress);
            break;
        }
      }

      @Override
      public void onError(MTException e) {
        promise.reject("connection-status", e.getMessage());
      }
    });
  }

  /**
   * Writes only the condition of the trigger aligned with the first frame of frameType and
   * resolves with value on success. The value goes through unscaled, so 5000 is sent as 5000,
   * whereas updateFrameData turns triggerDuration 5 into 5000.
   */
  @ReactMethod
  public void setAdvertisementTimeout(String macAddress, int frameType, int value, Promise promise) {
    final MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);

    if(peripheral == null) {
      promise.reject("no-peripheral", "No peripheral found for " + macAddress);
      return;
    }

    final Trigger trigger = this.getTriggerFromFrame(
      peripheral.mMTConnectionHandler.allFrames,
      peripheral.mMTConnectionHandler.triggers,
      frameType
    );

    if(trigger == null) {
      promise.reject("no-trigger", "No trigger found for " + frameType + " for peripheral " + macAddress);
      return;
    }

    trigger.setCondition(value);
    peripheral.mMTConnectionHandler.setTriggerCondition(trigger, (isSuccess, e) -> {
      if(isSuccess)
        promise.resolve(value);
      else
        promise.reject("set-trigger", "An error occurred while setting trigger condition");
    });
  }

  @ReactMethod
  public void updateFrameData(String macAddress, ReadableMap data, int frameType, String version, Promise promise) {
      final MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);

      if(peripheral == null) {
        promise.reject("no-peripheral", "No peripheral found for " + macAddress);
        return;
      }
      final MTConnectionHandler mtConnect = peripheral.mMTConnectionHandler;
      final MinewFrame newFrame = this.getFrame(mtConnect.allFrames, frameType);

      Trigger trigger;
      try {
        // With no matching frame, newFrame is null, indexOf returns -1 and get(-1) throws, so a
        // missing frame usually rejects here as No trigger.
        trigger = mtConnect.triggers.get(mtConnect.allFrames.indexOf(newFrame));
      } catch(Exception e) {
        promise.reject("No trigger", "No trigger");
        return;
      }

      if(trigger == null) {
        promise.reject("No trigger", "No trigger");
        return;
      }

      if(newFrame == null) {
        promise.reject("No frame", "No frame");
        return;
      }

      // These setters change the frame object held in allFrames itself, so the values stay on it
      // even if the write fails.
      newFrame.setAdvInterval(data.getInt("frameAdvInterval"));
      newFrame.setAdvtxPower(data.getInt("frameAdvtxPower"));
      newFrame.setRadiotxPower(data.getInt("frameRadiotxPower"));

      // The trigger is changed only after the frame write succeeds, and the promise resolves only
      // when both writes succeed.
      mtConnect.writeSlotFrame(newFrame, newFrame.getCurSlot(), (isSuccess, e) -> {
      if(isSuccess) {
        if(data.getBoolean("enableMotionTrigger"))
          trigger.setTriggerType(TriggerType.MOTION_DETECT);
        else
          trigger.setTriggerType(TriggerType.TRIGGER_SRC_NONE);

        // Always-advertising is set for any version except exactly V3, including a null version.
        if(!"V3".equals(version))
          trigger.setAlwaysAdvertising(data.getBoolean("triggerAlwaysAdvertising"));

        // triggerDuration is multiplied by 1000, so 10 becomes 10000; int overflow begins above
        // 2147483.
        trigger.setCondition(data.getInt("triggerDuration") * 1000);
        trigger.setAdvInterval(data.getInt("triggerAdvInterval"));
        trigger.setRadioTxpower(data.getInt("triggerRadioTxpower"));
        mtConnect.setTriggerCondition(trigger, (isSuccess1, e1) -> {
            if(isSuccess1) promise.resolve("New data wrote successfully");
            else {
              promise.reject("set-trigger", "An error occurred while setting trigger condition");
            }
        });
      } else {
        promise.reject("set-frame", "An error occurred while setting new frame params");
        }
      });
  }

  /**
   * A missing frame resolves rather than rejects, so cleaning an absent frame type counts as
   * success.
   */
  @ReactMethod
  public void cleanFrame(String macAddress, int frameType, Promise promise) {
    final MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);

    if(peripheral == null) {
      promise.reject("no-peripheral", "No peripheral found for " + macAddress);
      return;
    }

    final MTConnectionHandler mtConnect = peripheral.mMTConnectionHandler;
    final MinewFrame frame = this.getFrame(mtConnect.allFrames, frameType);

    if(frame == null) {
      promise.resolve("No frame");
      return;
    }

    // Clears the slot by writing a fresh FrameNone frame into the slot the existing frame
    // occupies.
    final MinewFrame newFrame = new MinewFrame();

    newFrame.setCurSlot(frame.getCurSlot());
    newFrame.setFrameType(FrameType.FrameNone);

    mtConnect.writeSlotFrame(newFrame, newFrame.getCurSlot(), (isSuccess, e) -> {
      if(isSuccess) promise.resolve("Frame successfully cleaned");
      else promise.reject("frame-reset", "An error occurred while resetting frame");
    });
  }

  /**
   * The promise settles only through the rejections below; on success it disconnects, forgets the
   * MAC and emits onDisconnected with no payload.
   */
  @ReactMethod
  public void disconnect(String macAddress, Promise promise) {
    final MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);

    if(peripheral == null) {
      promise.reject("no-peripheral", "No peripheral found for " + macAddress);
      return;
    }

    if(!this.peripheralsConnected.contains(macAddress)) {
      promise.reject("no-peripheral-connected", "The peripheral " + macAddress + " is not connected");
      return;
    }

    this.mtCentralManager.disconnect(peripheral);
    // Removed directly, so the MAC leaves the list even before any DISCONNECTED status arrives.
    this.peripheralsConnected.remove(macAddress);
    this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onDisconnected", null);
  }

  /**
   * The URL is parsed into a Uri and passed with the connection handler to the OTA manager. State,
   * progress and errors go out as onOTAStateChanged, onOTAProgress and onOTAError events, and the
   * promise is used only for the unknown-MAC rejection.
   */
  @ReactMethod
  public void updateFirmware(String macAddress, String firmwareUrl, Promise promise) {
    MTPeripheral peripheral = this.getPeripheralByMacAddress(macAddress);
    if(peripheral == null) {
      promise.reject("no-peripheral", "No peripheral found for " + macAddress);
      return;
    }
    final MTConnectionHandler mtConnect = peripheral.mMTConnectionHandler;
    MTOTAManager.getInstance().startOTA(this.getReactApplicationContext(), mtConnect, Uri.parse(firmwareUrl), new MtDfuListener() {
      @Override
      public void onOTAStateChanged(OTAState otaState) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onOTAStateChanged", otaState.toString());
      }

      @Override
      public void onProgressChanged(int i) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onOTAProgress", i);
      }

      @Override
      public void onError(MTException e) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onOTAError", e.getMessage());
      }
    });
  }

  /**
   * Restarts the service only after setup and only while it is stopped, which is the state
   * onHostPause leaves behind.
   */
  @Override
  public void onHostResume() {
    if(this.mtCentralManager == null) return;
    if(!this.isServiceStarted && this.isInitialized)
        this.isServiceStarted = this.mtCentralManager.startService();
  }

  /**
   * Scanning is not resumed by onHostResume, so JavaScript must call startScan again after a
   * pause.
   */
  @Override
  public void onHostPause() {
    this.stopScan();
    if(this.mtCentralManager != null && this.isServiceStarted) {
      this.mtCentralManager.stopService();
      this.isServiceStarted = false;
    }
  }
  @Override
  public void onHostDestroy() {
    this.stopScan();
    if(this.mtCentralManager != null && this.isServiceStarted) {
      this.mtCentralManager.stopService();
      this.isServiceStarted = false;
    }
    // Clearing the flag lets the next setup fetch the manager and start the service again.
    this.isInitialized = false;
  }
}
