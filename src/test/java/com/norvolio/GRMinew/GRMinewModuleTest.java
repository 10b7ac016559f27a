/*
 * The tests drive GRMinewModule as JavaScript would. Each test builds the React screen, takes the
 * module from the screen's React context, and uses the central manager singleton for the same
 * application to bring beacons in range. Events sent to JS are read back from the context,
 * filtered by name and kept in emission order. Promises are RecordingPromise objects read right
 * after each call. Most calls only succeed after setup, a scan with the beacon in range, and
 * connect, in that order.
 */
package com.norvolio.GRMinew;

import static com.norvolio.JavaScriptSide.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.minew.beaconplus.sdk.MTCentralManager;
import com.minew.beaconplus.sdk.MTPeripheral;
import com.minew.beaconplus.sdk.enums.ConnectionStatus;
import com.minew.beaconplus.sdk.enums.FrameType;
import com.minew.beaconplus.sdk.enums.TriggerType;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.model.Trigger;
import com.norvolio.EasyLockRNConfigureActivity;
import com.norvolio.JavaScriptSide.RecordingPromise;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plays the JavaScript side of the beacon screens: GRMinew is taken from the React screen's own
 * context, and beacons come in range through the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GRMinewModuleTest {
    /**
     * Every call looks the beacon up by this address, and any other address is unknown to the
     * module.
     */
    private static final String MAC = "AC:23:3F:00:00:01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ActivityController<EasyLockRNConfigureActivity> screen =
            Robolectric.buildActivity(EasyLockRNConfigureActivity.class, new Intent().putExtra("widget_id", 1)).setup();
    private final ReactContext react = reactContext(screen.get());
    private final GRMinewModule minew = react.getNativeModule(GRMinewModule.class);
    /**
     * The same singleton the module works with, as the last lifecycle assert checks.
     */
    private final MTCentralManager central = MTCentralManager.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Name, address, rssi -60 and battery 90, as the scan assertion reads them back.
     */
    private final MTPeripheral beacon = new MTPeripheral("Beacon 1", MAC, -60, 90);

    private List<Object> events(String name) {
        // Keeps emission order, so index 0 is the first event with that name.
        return react.getEmittedEvents().stream().filter(e -> e.getKey().equals(name)).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    private void scanBeacon() {
        minew.setup();
        minew.startScan();
        // Brought in range after the scan starts so the scan reports it.
        central.bringInRange(beacon);
    }

    /** Slot 0 advertises iBeacon, slot 1 UID, each with its trigger; the beacon is connected. */
    private void connectBeaconWithFrames() {
        for (FrameType type : new FrameType[]{FrameType.FrameiBeacon, FrameType.FrameUID}) {
            MinewFrame frame = new MinewFrame();
            frame.setFrameType(type);
            // The slot is the list size before adding, so iBeacon gets slot 0 and UID gets slot 1.
            // The frames and triggers lists stay index-aligned, and the tests read the trigger for
            // a frame at the same index.
            frame.setCurSlot(beacon.mMTConnectionHandler.allFrames.size());
            beacon.mMTConnectionHandler.allFrames.add(frame);
            beacon.mMTConnectionHandler.triggers.add(new Trigger());
        }
        scanBeacon();
        // The connect result is not checked here; connectsWithPasswordThenDisconnects covers it.
        minew.connect(MAC, new RecordingPromise());
    }

    /**
     * Returns null when the call resolved or settled nothing.
     */
    private static String rejectCode(java.util.function.Consumer<RecordingPromise> call) {
        RecordingPromise promise = new RecordingPromise();
        call.accept(promise);
        return promise.rejectCode;
    }

    @Test
    public void scanReportsBeaconsInRange() {
        minew.setup();
        central.bringInRange(beacon);
        minew.startScan();
        central.bringInRange(new MTPeripheral("Beacon 2", "AC:23:3F:00:00:02", -70, 80));

        // One event for each beacon, including the one in range before startScan.
        List<Object> scans = events("onScan");
        assertEquals(2, scans.size());
        // The last event lists both beacons in the order they came in range.
        List<?> peripherals = (List<?>) ((Map<?, ?>) scans.get(1)).get("peripherals");
        // Each peripheral map holds exactly name, rssi, battery and macAddress.
        assertEquals(Map.of("name", "Beacon 1", "rssi", -60, "battery", 90, "macAddress", MAC), peripherals.get(0));
        assertEquals("AC:23:3F:00:00:02", ((Map<?, ?>) peripherals.get(1)).get("macAddress"));

        minew.stopScan();
        assertFalse(central.isScanning());

        // Frame types and connection states are exposed as their SDK numeric values, while OTA
        // states are exposed as state name strings.
        Map<String, Object> constants = minew.getConstants();
        assertEquals(FrameType.FrameUID.getValue(), constants.get("FRAME_TYPE_UID"));
        assertEquals(ConnectionStatus.COMPLETED.getValue(), constants.get("CONNECTION_COMPLETE"));
        assertEquals("OTAStateCompleted", constants.get("OTA_COMPLETE"));
    }

    @Test
    public void connectsWithPasswordThenDisconnects() {
        scanBeacon();
        RecordingPromise connecting = new RecordingPromise();
        minew.connect(MAC, connecting);

        List<Object> statuses = events("onConnectionStatus");
        // Connecting passes through password validation to completed without JS supplying
        // anything.
        assertEquals(Map.of("status", ConnectionStatus.PASSWORDVALIDATING.getValue(), "macAddress", MAC), statuses.get(0));
        assertEquals(Map.of("status", ConnectionStatus.COMPLETED.getValue(), "macAddress", MAC), statuses.get(1));
        assertNull(connecting.rejectCode);
        // A second connect to the same address rejects, and an address never scanned rejects with
        // no-peripheral.
        assertEquals("already-connected", rejectCode(p -> minew.connect(MAC, p)));
        assertEquals("no-peripheral", rejectCode(p -> minew.connect("AC:23:3F:00:00:09", p)));

        minew.disconnect(MAC, new RecordingPromise());
        assertEquals(1, events("onDisconnected").size());
        // A second disconnect finds nothing connected and rejects.
        assertEquals("no-peripheral-connected", rejectCode(p -> minew.disconnect(MAC, p)));
    }

    @Test
    public void connectFailsWhileServiceIsStopped() {
        scanBeacon();
        // Pausing the screen stops the SDK service, as the lifecycle test shows, so connect
        // rejects with connection-status.
        screen.pause();

        assertEquals("connection-status", rejectCode(p -> minew.connect(MAC, p)));
    }

    @Test
    public void updateFrameDataWritesFrameAndTrigger() {
        connectBeaconWithFrames();
        WritableMap data = Arguments.createMap();
        data.putInt("frameAdvInterval", 900);
        data.putInt("frameAdvtxPower", -4);
        data.putInt("frameRadiotxPower", 0);
        data.putBoolean("enableMotionTrigger", true);
        data.putBoolean("triggerAlwaysAdvertising", true);
        data.putInt("triggerDuration", 5);
        data.putInt("triggerAdvInterval", 100);
        data.putInt("triggerRadioTxpower", 4);
        RecordingPromise promise = new RecordingPromise();
        // The frame is picked by its type value, here UID in slot 1.
        minew.updateFrameData(MAC, data, FrameType.FrameUID.getValue(), "V2", promise);

        assertEquals("New data wrote successfully", promise.resolved);
        MinewFrame frame = beacon.mMTConnectionHandler.allFrames.get(1);
        assertEquals(900, frame.getAdvInterval());
        assertEquals(-4, frame.getAdvtxPower());
        Trigger trigger = beacon.mMTConnectionHandler.triggers.get(1);
        assertEquals(TriggerType.MOTION_DETECT, trigger.getTriggerType());
        // The trigger duration is multiplied by 1000, so 5 is written as 5000.
        assertEquals(5000, trigger.getCondition());
        assertEquals(100, trigger.getAdvInterval());
        assertEquals(4, trigger.getRadioTxpower());
        assertTrue(trigger.isAlwaysAdvertising());

        data.putBoolean("enableMotionTrigger", false);
        data.putBoolean("triggerAlwaysAdvertising", false);
        minew.updateFrameData(MAC, data, FrameType.FrameUID.getValue(), "V3", new RecordingPromise());
        // Turning motion off sets the trigger type to none.
        assertEquals(TriggerType.TRIGGER_SRC_NONE, trigger.getTriggerType());
        assertTrue(trigger.isAlwaysAdvertising());

        // No TLM frame exists, so there is no trigger to write. Once disconnected, the write
        // rejects with set-frame.
        assertEquals("No trigger", rejectCode(p -> minew.updateFrameData(MAC, data, FrameType.FrameTLM.getValue(), "V2", p)));
        minew.disconnect(MAC, new RecordingPromise());
        assertEquals("set-frame", rejectCode(p -> minew.updateFrameData(MAC, data, FrameType.FrameUID.getValue(), "V2", p)));
    }

    @Test
    public void advertisementTimeoutIsWrittenAsGiven() {
        connectBeaconWithFrames();
        RecordingPromise promise = new RecordingPromise();
        // The timeout is written unscaled, so 30 stays 30, unlike triggerDuration.
        minew.setAdvertisementTimeout(MAC, FrameType.FrameiBeacon.getValue(), 30, promise);

        assertEquals(30, promise.resolved);
        assertEquals(30, beacon.mMTConnectionHandler.triggers.get(0).getCondition());
        assertEquals("no-trigger", rejectCode(p -> minew.setAdvertisementTimeout(MAC, FrameType.FrameTLM.getValue(), 30, p)));
        // An unknown address rejects with no-peripheral whatever frame type is passed.
        assertEquals("no-peripheral", rejectCode(p -> minew.setAdvertisementTimeout("AC:23:3F:00:00:09", 0, 30, p)));
        minew.disconnect(MAC, new RecordingPromise());
        assertEquals("set-trigger", rejectCode(p -> minew.setAdvertisementTimeout(MAC, FrameType.FrameiBeacon.getValue(), 30, p)));
    }

    @Test
    public void cleanFrameEmptiesItsSlot() {
        connectBeaconWithFrames();
        RecordingPromise promise = new RecordingPromise();
        minew.cleanFrame(MAC, FrameType.FrameUID.getValue(), promise);

        assertEquals("Frame successfully cleaned", promise.resolved);
        MinewFrame cleaned = beacon.mMTConnectionHandler.allFrames.get(1);
        // Cleaning leaves a FrameNone frame in the slot, and the slot index stays 1.
        assertEquals(FrameType.FrameNone, cleaned.getFrameType());
        assertEquals(1, cleaned.getCurSlot());

        RecordingPromise missing = new RecordingPromise();
        minew.cleanFrame(MAC, FrameType.FrameURL.getValue(), missing);
        // A frame type with no frame resolves with "No frame" rather than rejecting.
        assertEquals("No frame", missing.resolved);
        minew.disconnect(MAC, new RecordingPromise());
        assertEquals("frame-reset", rejectCode(p -> minew.cleanFrame(MAC, FrameType.FrameiBeacon.getValue(), p)));
    }

    @Test
    public void firmwareUpdateReportsStatesAndProgress() throws Exception {
        scanBeacon();
        File firmware = folder.newFile("firmware.bin");
        // 10000 zero bytes. The file is passed as a file URI string, as JS would pass it.
        Files.write(firmware.toPath(), new byte[10000]);
        minew.updateFirmware(MAC, Uri.fromFile(firmware).toString(), new RecordingPromise());

        // State events carry state names. The last progress event reports 100.
        assertEquals(List.of("OTAStateStarting", "OTAStateCompleted"), events("onOTAStateChanged"));
        List<Object> progress = events("onOTAProgress");
        assertEquals(100, progress.get(progress.size() - 1));

        // A missing file is reported as an onOTAError event, not as a rejection.
        minew.updateFirmware(MAC, Uri.fromFile(new File(folder.getRoot(), "missing.bin")).toString(), new RecordingPromise());
        assertEquals(1, events("onOTAError").size());
        assertEquals("no-peripheral", rejectCode(p -> minew.updateFirmware("AC:23:3F:00:00:09", "file:///x", p)));
    }

    @Test
    public void lifecycleStopsAndRestartsTheService() {
        // Pause and resume before setup do not start the service, so resume only restarts a
        // service that setup started.
        screen.pause().resume();
        assertFalse(central.isServiceStarted());

        scanBeacon();
        screen.pause();
        assertFalse(central.isScanning());
        // Pausing stops the scan as well as the service.
        assertFalse(central.isServiceStarted());
        screen.resume();
        assertTrue(central.isServiceStarted());

        screen.pause().stop().destroy();
        assertFalse(central.isServiceStarted());
        // After the screen is destroyed, setup starts the service again on the same singleton.
        minew.setup();
        assertTrue(central.isServiceStarted());
        assertSame(central, MTCentralManager.getInstance(RuntimeEnvironment.getApplication()));
    }
}
