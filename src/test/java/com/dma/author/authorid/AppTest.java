package com.dma.author.authorid;

import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.dma.author.authorid.service.BeaconService;
import com.dma.author.authorid.view.AddActivity;
import com.dma.author.authorid.view.MainActivity;
import com.microsoft.appcenter.AppCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLog;

import core.BeaconManager;
import core.BleAdvertiser;
import permissions.CrashReporter;
import permissions.PermissionManager;
import permissions.PermissionType;
import screens.BeaconFragment;
import screens.InstructionsFragment;
import screens.PermissionsFragment;
import screens.PlaceholderFragment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BeaconService> service;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Nothing leaves this machine: App Center stores its logs but sends none.
        AppCenter.setNetworkRequestsAllowed(false);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private BluetoothAdapter adapter() {
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(adapter().getBluetoothLeAdvertiser());
    }

    private ActivityController<MainActivity> launch(boolean bluetoothOn, String... granted) {
        shadowOf(app).grantPermissions(granted);
        shadowOf(adapter()).setEnabled(bluetoothOn);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private ActivityController<MainActivity> launchBeacon() {
        return launch(true, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT, POST_NOTIFICATIONS);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the service with the next intent that the app started, as the system would. */
    private String runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        service = service == null ? Robolectric.buildService(BeaconService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        return intent.getAction();
    }

    @Test
    public void startShowsPlaceholderThenTheScreenTheStateCallsFor() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertTrue(screen() instanceof PlaceholderFragment);
        assertNotNull(screen().getView());
        controller.postCreate(null).resume().visible();
        assertTrue(screen() instanceof PermissionsFragment);

        shadowOf(app).grantPermissions(BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT, POST_NOTIFICATIONS);
        controller.pause().resume();
        assertTrue(screen() instanceof InstructionsFragment);
        shadowOf(adapter()).setEnabled(true);
        controller.pause().resume();
        Fragment beacon = screen();
        assertTrue(beacon instanceof BeaconFragment);
        controller.pause().resume();
        assertSame(beacon, screen());

        // The container is padded for the system bars from its own padding, not stacked per pass.
        View container = activity.findViewById(R.id.fragment_container);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 20)).build();
        ViewCompat.dispatchApplyWindowInsets(container, insets);
        ViewCompat.dispatchApplyWindowInsets(container, insets);
        assertEquals(50, container.getPaddingTop());
        assertEquals(20, container.getPaddingBottom());
    }

    @Test
    public void permissionRowAsksFirstThenOpensSettingsAndTheScreenFollowsResults() {
        launch(false);
        View bluetoothAction = activity.findViewById(R.id.permission_bluetooth).findViewById(R.id.permission_action);
        View notificationsAction = activity.findViewById(R.id.permission_notifications).findViewById(R.id.permission_action);
        assertTrue(bluetoothAction.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_notifications).getVisibility());
        PermissionManager manager = new PermissionManager(activity);
        assertFalse(manager.isPermanentlyDenied(PermissionType.BLUETOOTH, activity));

        bluetoothAction.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BLUETOOTH_ADVERTISE, request.requestedPermissions[0]);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});
        assertTrue(screen() instanceof PermissionsFragment);
        assertTrue(manager.isPermanentlyDenied(PermissionType.BLUETOOTH, activity));

        bluetoothAction.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dma.author.authorid", settings.getDataString());

        shadowOf(app).grantPermissions(BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertFalse(bluetoothAction.isEnabled());
        assertTrue(notificationsAction.isEnabled());

        // The notifications row keeps its own first-tap rule.
        notificationsAction.performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted});
        assertTrue(screen() instanceof InstructionsFragment);
    }

    private void touch(TextView text, int offset) {
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + 1 + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        assertTrue(text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
    }

    @Test
    public void releasingTheLinkAsksToEnableBluetooth() {
        launch(false, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT, POST_NOTIFICATIONS);
        TextView message = activity.findViewById(R.id.instructions_message);
        Spanned text = (Spanned) message.getText();
        assertTrue(text.toString().endsWith(activity.getString(R.string.enable_bluetooth)));

        touch(message, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(message, text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void toggleStartsAndStopsTheAdvertisingService() {
        ActivityController<MainActivity> controller = launchBeacon();
        ToggleButton toggle = activity.findViewById(R.id.tag_tracking_toggle);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertEquals(BeaconService.ACTION_START_NORMAL, runService());
        assertTrue(BeaconService.isRunning());
        assertEquals(BeaconManager.ConnectionMode.NORMAL, BeaconManager.getInstance().getConnectionMode());
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        controller.pause().resume();
        assertTrue(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        toggle.performClick();
        assertEquals(BeaconService.ACTION_STOP, runService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        assertFalse(BeaconService.isRunning());
        assertEquals(0, advertiser().getAdvertisementRequestCount());
        controller.pause().resume();
        assertFalse(toggle.isChecked());
    }

    @Test
    public void advertisingLightAdvertisesOnlyWhileAvailable() {
        launchBeacon();
        View light = activity.findViewById(R.id.layout_light_advertise);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        assertEquals(1, advertiser().getAdvertisementRequestCount());

        shadowOf(adapter()).setEnabled(false);
        BleAdvertiser off = new BleAdvertiser(app);
        assertFalse(off.isAvailable());
        off.activate();
    }

    @Test
    public void addingADeviceAdvertisesForPairingThenRestartsNormal() {
        ActivityController<MainActivity> controller = launchBeacon();
        Fragment beacon = screen();
        activity.findViewById(R.id.tag_tracking_toggle).performClick();
        runService();

        shadowOf(activity).clickMenuItem(R.id.menu_action_add_device);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        controller.pause();
        ActivityController<AddActivity> pairing = Robolectric.buildActivity(AddActivity.class, add).setup();
        assertEquals(BeaconService.ACTION_START_PAIRING, runService());
        assertEquals(BeaconManager.ConnectionMode.PAIRING, BeaconManager.getInstance().getConnectionMode());
        assertEquals(1, advertiser().getAdvertisementRequestCount());

        pairing.pause();
        assertEquals(BeaconService.ACTION_STOP, runService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        controller.resume();
        assertSame(beacon, screen());
        assertEquals(BeaconService.ACTION_START_NORMAL, runService());
        assertEquals(BeaconManager.ConnectionMode.NORMAL, BeaconManager.getInstance().getConnectionMode());
    }

    @Test
    public void reportedExceptionsAreStoredByAppCenter() throws InterruptedException {
        AppCenter.setLogLevel(Log.VERBOSE);
        launch(false);
        assertTrue(AppCenter.isConfigured());
        CrashReporter.reportException(new SecurityException("advertising"));
        boolean stored = false;
        for (int i = 0; i < 100 && !stored; i++) {
            Thread.sleep(100);
            stored = ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Stored a log") && l.msg.contains("handledError"));
        }
        assertTrue(stored);
    }
}
